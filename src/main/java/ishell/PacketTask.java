package ishell;

import ishell.device.MessagePacket;

/**
 * Parses one packet off the caller's thread and hands the result to the handler's plot. Any
 * failure, including in addBatch, drops only that packet.
 */
public final class PacketTask implements Runnable {
	private MessagePacket packet;
	private CurveWindowPlugin handler;

	PacketTask(CurveWindowPlugin handler, MessagePacket paramMessagePacket) {
		this.handler = handler;
		this.packet = null;
		this.packet = paramMessagePacket;
	}

	public final void run() {
		try {
			DataPacketParser localDataPacket = new DataPacketParser();
			localDataPacket.parse(this.packet);
			this.handler.plot.addBatch(localDataPacket);
		} catch (Throwable localThrowable) {
		}
	}
}
