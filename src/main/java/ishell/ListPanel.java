package ishell;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Shows the test sequence: the start node and the nodes that follow it through RangeCheckNode.next.
 */
public final class ListPanel {

	/** The first node of the sequence, null while none is linked */
	RangeCheckNode startNode;

	private JLabel label = new JLabel();

	/**
	 * @param cnt not used
	 */
	public ListPanel(int cnt) {
		showSequence();
	}

	/**
	 * The nodes of the sequence in order; a node met twice ends it.
	 */
	final List<RangeCheckNode> sequence() {
		List<RangeCheckNode> nodes = new ArrayList<RangeCheckNode>();
		for (RangeCheckNode n = startNode; n != null && !nodes.contains(n); n = n.next) {
			nodes.add(n);
		}
		return nodes;
	}

	/**
	 * Returns true when b is already in the sequence, so that linking a to b would repeat it.
	 */
	public final boolean canLink(RangeCheckNode a, RangeCheckNode b) {
		return sequence().contains(b);
	}

	/**
	 * Notes that b follows a (a.next is set by the caller); a starts the sequence when there is
	 * none yet or when b started it.
	 */
	public final void link(RangeCheckNode a, RangeCheckNode b) {
		if (startNode == null || startNode == b) {
			startNode = a;
		}
		showSequence();
	}

	public final void clearLinks() {
		startNode = null;
		showSequence();
	}

	/**
	 * The sequence as text, for example "Node 1 -> Node 2"
	 */
	public final String toString() {
		StringBuilder text = new StringBuilder();
		for (RangeCheckNode n : sequence()) {
			if (text.length() > 0) {
				text.append(" -> ");
			}
			text.append("Node " + n.id);
		}
		return text.toString();
	}

	private void showSequence() {
		label.setText("Sequence: " + toString());
	}

	/**
	 * Build the panel that shows the sequence
	 */
	public final JPanel createPanel() {
		JPanel panel = new JPanel();
		panel.add(label);
		return panel;
	}
}
