/*
 * Keeps RangeCheckNode objects in nodes and their display strings in labels at the same index,
 * shows the labels in the Swing list, and tracks the highest node id added.
 */
package ishell;

import java.util.Vector;

import javax.swing.JList;

public final class RangeCheckNodeList extends JList {
    Vector nodes = new Vector();
    Vector labels  = new Vector();


    int maxNodeId = 0;
    public final void updateList(){
        setListData(labels);
    }
    public final RangeCheckNode getNode(int i){
        return (RangeCheckNode)nodes.elementAt(i);
    }
    /**
     * A linear scan that returns the first node with the id, or null when none matches.
     */
    public final RangeCheckNode findNodeById(int id) {
        for (int i = 0; i < nodes.size(); i++) {
            if (getNode(i).id == id) {return getNode(i);}
        }
        return null;

    }

    public final void addNode(RangeCheckNode n) {
        if (n.id > maxNodeId) maxNodeId = n.id;

        String item = "NodeID: " + n.id + "NodeAddr: " + n.address;

        labels.add(item);
        nodes.addElement(n);
        updateList();
    }
}
