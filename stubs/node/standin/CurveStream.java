// Stand-in for a sensor node's data stream (not the real device): sends type-105 curve data packets
// in DataPacketParser's layout, with values computed from the sample time.
package standin;

/**
 * Console command {@code curves IDS COUNT [ROWS [COLS [PERIOD_MS]]]}: for each source id in IDS
 * (comma separated) sends COUNT packets, one every PERIOD_MS (default 100), of ROWS (default 2) by
 * COLS (default 5) samples. Even rows carry a sine, odd rows a ramp (see {@link #value}).
 */
public class CurveStream implements NodeStandIn.Handler {

	private final long start = System.currentTimeMillis();

	@Override
	public void packet(NodeStandIn node, int type, byte[] payload) {
	}

	@Override
	public boolean command(NodeStandIn node, String[] w) {
		if (!w[0].equals("curves"))
			return false;
		String[] ids = w[1].split(",");
		int count = Integer.parseInt(w[2]);
		int rows = w.length > 3 ? Integer.parseInt(w[3]) : 2;
		int cols = w.length > 4 ? Integer.parseInt(w[4]) : 5;
		int period = w.length > 5 ? Integer.parseInt(w[5]) : 100;
		long t0 = System.currentTimeMillis() - start;
		Thread t = new Thread(() -> {
			for (int k = 0; k < count; k++) {
				for (String id : ids)
					node.send(105, packet(Integer.parseInt(id), t0 + (long) k * period, rows, cols, period / cols));
				try {
					Thread.sleep(period);
				} catch (InterruptedException e) {
					return;
				}
			}
			System.out.println("curves: sent " + count + " packets per id");
		}, "standin-curves");
		t.setDaemon(true);
		t.start();
		return true;
	}

	/** The sample of a row at time t (ms): a sine of period 2 s for even rows, a ramp of 20 s for odd ones. */
	public static short value(int row, long t) {
		if (row % 2 == 0)
			return (short) Math.round(1000 * Math.sin(2 * Math.PI * t / 2000.0 + row));
		return (short) (t / 10 % 2000 - 1000);
	}

	/** Source id, column interval (ms), seconds, signed ms offset, rows, columns, then samples row-fastest. */
	static byte[] packet(int id, long t, int rows, int cols, int interval) {
		byte[] p = new byte[12 + rows * cols * 2];
		put16(p, 0, id);
		put16(p, 2, interval);
		long s = t / 1000;
		p[4] = (byte) (s >> 24);
		p[5] = (byte) (s >> 16);
		p[6] = (byte) (s >> 8);
		p[7] = (byte) s;
		put16(p, 8, (int) (t % 1000));
		p[10] = (byte) rows;
		p[11] = (byte) cols;
		for (int c = 0; c < cols; c++)
			for (int r = 0; r < rows; r++)
				put16(p, 12 + 2 * (r + c * rows), value(r, t + (long) c * interval));
		return p;
	}

	private static void put16(byte[] p, int at, int v) {
		p[at] = (byte) (v >> 8);
		p[at + 1] = (byte) v;
	}
}
