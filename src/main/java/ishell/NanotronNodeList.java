/*
 * Plain data holder for the range check. Its ID and config strings start empty, and so do both
 * vectors. NanotronRangeCheckPlugin reads and updates the nodes vector directly.
 */
package ishell;

import java.util.Vector;

public final class NanotronNodeList {	
	String moteID1;
	String moteID2;
	String networkID;
	String defaultID;
	String newID;
	String moteCfg;
    Vector<DeviceRecord> nodes;
    Vector<NodeRecord> elements;
    
    public NanotronNodeList() {
    	moteID1 = new String();		
    	moteID2 = new String();
    	networkID = new String();
    	defaultID = new String();
    	newID = new String();
    	moteCfg = new String();
        nodes = new Vector<DeviceRecord>();		
        elements = new Vector<NodeRecord>();
    }
}
