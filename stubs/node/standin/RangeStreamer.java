// Stand-in for a Nanotron ranging tag (not the real radio): streams type-77 range packets, a measured range around a distance given on the console.
package standin;

import java.nio.ByteBuffer;
import java.util.Random;

/**
 * Console command {@code range METERS [INTERVAL_MS]} starts streaming, {@code range off} stops.
 * Each packet: source MAC (8 bytes), destination MAC (8 bytes), range as a 4-byte float, big-endian.
 */
public class RangeStreamer implements NodeStandIn.Handler {

	static final long TAG_MAC = 0x0000000000001001L, ANCHOR_MAC = 0x0000000000002002L;

	/** Standard deviation of the measured range, meters */
	static final double NOISE = 0.1;

	private final Random random = new Random();
	private volatile Thread streaming;

	@Override
	public void packet(NodeStandIn node, int type, byte[] payload) {
	}

	@Override
	public boolean command(NodeStandIn node, String[] words) {
		if (!words[0].equals("range"))
			return false;
		stop();
		if (words.length < 2 || words[1].equals("off"))
			return true;
		double meters = Double.parseDouble(words[1]);
		long interval = words.length > 2 ? Long.parseLong(words[2]) : 100;
		Thread t = new Thread(() -> stream(node, meters, interval), "standin-range");
		t.setDaemon(true);
		streaming = t;
		t.start();
		System.out.println("streaming ranges around " + meters + " m every " + interval + " ms");
		return true;
	}

	private void stop() {
		Thread t = streaming;
		streaming = null;
		if (t != null)
			t.interrupt();
	}

	private void stream(NodeStandIn node, double meters, long interval) {
		while (streaming == Thread.currentThread()) {
			float range = (float) (meters + random.nextGaussian() * NOISE);
			node.send(77, ByteBuffer.allocate(20).putLong(TAG_MAC).putLong(ANCHOR_MAC).putFloat(range).array());
			try {
				Thread.sleep(interval);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
