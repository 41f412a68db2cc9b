package ishell;

/**
 * A message the OTAP plugin sends to a node, written by FabricMessageCodec.encode: header
 * (8 bits), sequence (11), length (7), flags (8), priority (8), timestamp (32) and 64 signed
 * 8-bit payload values.
 */
public final class FabricMessage {
	public long header;
	public long sequence;
	public long length;
	public long flags;
	public long priority;
	public long timestamp;
	public PacketBuffer payload = new PacketBuffer();
}
