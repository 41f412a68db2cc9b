package ishell;

import ishell.device.MessagePacket;

/**
 * Parses one packet off the caller's thread and hands the result to the handler's plot. Any
 * failure, including in addBatch, drops only that packet.
 */
public final class PacketTask implements Runnable {
	private MessagePacket packet;
	private CurveWindowPlugin handler;

	PacketTask(CurveWindowPlugin handler, MessagePacket packet) {
		this.handler = handler;
		this.packet = packet;
	}

	public final void run() {
		try {
			DataPacketParser parser = new DataPacketParser();
			parser.parse(this.packet);
			this.handler.plot.addBatch(parser);
		} catch (Throwable t) {
		}
	}
}
