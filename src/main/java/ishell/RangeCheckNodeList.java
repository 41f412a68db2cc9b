package ishell;

import java.util.Vector;

import javax.swing.JList;

/**
 * List of nodes for display, with one label per node.
 */
public final class RangeCheckNodeList extends JList {
    /**
     * nodes and labels are parallel: the label at index i describes the node at index i.
     */
    Vector nodes = new Vector();
    Vector labels  = new Vector();


    /**
     * Highest id ever added; it never goes down.
     */
    int maxNodeId = 0;
    public final void updateList(){
        setListData(labels);
    }
    public final RangeCheckNode getNode(int i){
        return (RangeCheckNode)nodes.elementAt(i);
    }
    /**
     * Returns the first node with this id, or null if none has it.
     */
    public final RangeCheckNode findNodeById(int i) {
        for (int x = 0; x < nodes.size(); x++) {
            if (getNode(x).id == i) {return getNode(x);}
        }
        return null;

    }

    public final void addNode(RangeCheckNode n) {
        Object node = null;
        int i = n.id;

        if (i > maxNodeId) maxNodeId = i;

        String item = "NodeID: " + n.id + "NodeAddr: " + n.address;

        labels.add(item);
        nodes.addElement(n);
        updateList();
    }
}
