/*
 * Holds one node's state: an id, a heartbeat timer, a flag, a label and an LQI value. Equality,
 * hash code and ordering all depend only on the id, so two entries with the same id match in hash
 * sets and compare as equal whatever their other fields hold.
 */
package ishell;

import ishell.util.Logging;
import ishell.util.TimeDiff;

/**
 * This class holds the details of a single node.
 */
public class NodeEntry implements Comparable {
	
	private long nodeId;
	private TimeDiff heartbeatTimer = new TimeDiff();
	private boolean flagged = false;
	private String label = null;
	private double lqi = 0;
		
	static {
		Logging.get(NodeEntry.class);
	}

	public NodeEntry() {
		new TimeDiff();
	}

	@Override
	public String toString() {
		return "id: " + nodeId + ", lqi: " + lqi + ", last heartbeat "
				+ heartbeatTimer.ms() + "ms ago";
	}

	/**
	 * Orders by id. A null argument makes this entry compare greater, and equal ids give 0.
	 */
	private int compareById(NodeEntry second) {
		if (second == null) {
			return 1;
		}

		if (second == this) {
			return 0;
		}

		if (this.nodeId == second.nodeId) {
			return 0;
		}

		if (this.nodeId - second.nodeId > 0) {
			return 1;
		}

		return -1;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof NodeEntry)) {
			return false;
		}

		if (compareById((NodeEntry) obj) == 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return Long.hashCode(nodeId);
	}

	public long getNodeId() {
		return nodeId;
	}

	public void setNodeId(long nodeId) {
		this.nodeId = nodeId;
	}

	public TimeDiff getHeartbeatTimer() {
		return heartbeatTimer;
	}

	public boolean isFlagged() {
		return flagged;
	}

	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public double getLqi() {
		return lqi;
	}

	public void setLqi(double lqi) {
		this.lqi = lqi;
	}

	@Override
	public int compareTo(Object other) {
		// The cast means a non-NodeEntry argument throws ClassCastException.
		return compareById((NodeEntry) other);
	}
}
