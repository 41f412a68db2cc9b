package ishell;

/**
 * A node of the range check: its place, its radio parameters and its successor in the test
 * sequence. The fields follow the columns of the parameter table (LogPanel.menuHandler).
 */
public class Node2 {

	/** column 0: NodeID */
	int id;

	/** column 1: NodeType (chip type) */
	String name;

	/** column 2: NodeAddr (radio address, decimal) */
	int address;

	/** columns 3 to 5: coordinates */
	int x;
	int y;
	int z;

	/** column 6: Transmitting Power-Min */
	int minLqi;

	/** column 7: Transmitting Power-Max */
	int maxLqi;

	/** column 8: the next node of the sequence, null for the last */
	Node2 next;

	/** column 9: Type of Antenna */
	int power;

	/** column 10: ChannelHoppingMode */
	int delay;

	/** column 11: Frequency (start channel) */
	int interval;

	/** column 12: Number of Packets */
	int timeout;

	/** The sheet of this node in the current test */
	PacketSheetWriter writer;
}
