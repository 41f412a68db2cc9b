package ishell.device;

/**
 * A packet from or to the device: its type and its payload.
 */
public class MessagePacket {

	private final int type;

	private final byte[] content;

	public MessagePacket(int type, byte[] content) {
		this.type = type;
		this.content = content;
	}

	public int getType() {
		return type;
	}

	public byte[] getContent() {
		return content;
	}

	@Override
	public String toString() {
		return "MessagePacket[type=" + type + ", " + content.length + " bytes]";
	}
}
