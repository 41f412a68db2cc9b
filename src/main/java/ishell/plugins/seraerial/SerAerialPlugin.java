package ishell.plugins.seraerial;

import ishell.device.MessagePacket;
import ishell.plugins.Plugin;

/**
 * A plugin that talks to radio nodes through the gateway node. Type 106 is a radio packet: dest
 * (2 bytes), src (2 bytes), length (1 byte), payload; type 107 the confirm of a sent one: dest
 * (2 bytes), options (1 byte), tries (1 byte). Numbers are big-endian.
 */
public abstract class SerAerialPlugin extends Plugin {

	static final int PACKET = 106, CONFIRM = 107;

	public abstract void seraerialInit();

	public abstract void seraerialShutdown();

	public abstract void seraerialHandlePacket(SerAerialPacket packet);

	public abstract void seraerialHandleConfirm(SerAerialPacket packet);

	@Override
	public int[] init() {
		seraerialInit();
		return new int[] { PACKET, CONFIRM };
	}

	@Override
	public void shutdown() {
		seraerialShutdown();
	}

	@Override
	public void receivePacket(MessagePacket msg) {
		byte[] raw = msg.getContent();
		SerAerialPacket packet = new SerAerialPacket();
		packet.dest = (raw[0] & 0xff) << 8 | raw[1] & 0xff;
		if (msg.getType() == PACKET) {
			packet.src = (raw[2] & 0xff) << 8 | raw[3] & 0xff;
			byte[] content = new byte[Math.min(raw[4] & 0xff, raw.length - 5)];
			System.arraycopy(raw, 5, content, 0, content.length);
			packet.setContent(content);
			seraerialHandlePacket(packet);
		} else if (msg.getType() == CONFIRM) {
			packet.opts = raw[2] & 0xff;
			packet.tries = raw[3] & 0xff;
			seraerialHandleConfirm(packet);
		}
	}

	public void seraerialTransmit(SerAerialPacket packet) {
		byte[] raw = new byte[5 + packet.len];
		raw[0] = (byte) (packet.dest >> 8);
		raw[1] = (byte) packet.dest;
		raw[2] = (byte) (packet.src >> 8);
		raw[3] = (byte) packet.src;
		raw[4] = (byte) packet.len;
		System.arraycopy(packet.content, 0, raw, 5, packet.len);
		sendPacket(PACKET, raw);
	}
}
