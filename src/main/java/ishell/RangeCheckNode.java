package ishell;

/**
 * A node of the range check: its place, its radio parameters and its successor in the test
 * sequence. The fields follow the columns of the parameter table (LogPanel.parameterTable).
 */
public class RangeCheckNode {

	/** column 0: NodeID */
	int id;

	/** column 1: NodeType (chip type) */
	String type;

	/** column 2: NodeAddr (radio address, decimal) */
	int address;

	/** columns 3 to 5: coordinates */
	int x;
	int y;
	int z;

	/** column 6: Transmitting Power-Min */
	int minTransmittingPower;

	/** column 7: Transmitting Power-Max */
	int maxTransmittingPower;

	/** column 8: the next node of the sequence, null for the last */
	RangeCheckNode next;

	/** column 9: Type of Antenna */
	int antennaType;

	/** column 10: ChannelHoppingMode */
	int channelHoppingMode;

	/** column 11: Frequency (start channel) */
	int frequency;

	/** column 12: Number of Packets */
	int packageNumber;

	/** The sheet of this node in the current test */
	PacketSheetWriter writer;
}
