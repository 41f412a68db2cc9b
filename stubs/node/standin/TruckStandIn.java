// Stand-in for a truck's base station (0x5555) and its trailer lock (0x21), radio nodes behind the gateway node (not the real devices): they report their status and answer association requests.
package standin;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Every period each node sends its debug message in a type-106 radio packet (to address 0):
 * the base 102 (supply mV, partner, IO_0, IO_1, trailer mV, trailer threshold), the lock 101
 * (supply mV, partner, lock state); 16-bit values big-endian. The trailer voltage falls in steps
 * and IO_0 is set while it is under the threshold; the lock is locked for three periods, open for
 * three; IO_1 is set while the base's partner lock is open. A radio packet to one of them is
 * confirmed with 107; an associate message (103, base, lock) makes it take the other as partner
 * and answer 104 success 1. Console: {@code truck base|lock answer|decline|silent}: a declining
 * node answers 104 success 0 and keeps its partner, a silent one answers nothing.
 */
public class TruckStandIn implements NodeStandIn.Handler {

	static final int BASE = 0x5555, LOCK = 0x21, THRESHOLD_MV = 10500;

	private final NodeStandIn node;
	private int tick;
	private int basePartner, lockPartner;
	private String baseMode = "answer", lockMode = "answer";

	public TruckStandIn(NodeStandIn node) {
		this(node, 2000);
	}

	public TruckStandIn(NodeStandIn node, int periodMs) {
		this.node = node;
		new Timer("truck-standin", true).schedule(new TimerTask() {
			@Override
			public void run() {
				report();
			}
		}, periodMs, periodMs);
	}

	private synchronized void report() {
		if (!node.isConnected())
			return;
		tick++;
		boolean locked = tick / 3 % 2 == 0;
		int trailerMv = 12000 - tick % 8 * 300;
		int io0 = trailerMv < THRESHOLD_MV ? 1 : 0;
		int io1 = basePartner == LOCK && !locked ? 1 : 0;
		int baseMv = 12600 - tick % 20 * 10, lockMv = 3300 - tick % 10 * 20;
		radio(BASE, 0, new byte[] { 102, hi(baseMv), (byte) baseMv, hi(basePartner), (byte) basePartner,
				(byte) io0, (byte) io1, hi(trailerMv), (byte) trailerMv, hi(THRESHOLD_MV), (byte) THRESHOLD_MV });
		radio(LOCK, 0, new byte[] { 101, hi(lockMv), (byte) lockMv, hi(lockPartner), (byte) lockPartner,
				(byte) (locked ? 1 : 0) });
	}

	@Override
	public synchronized void packet(NodeStandIn node, int type, byte[] p) {
		if (type != 106 || p.length < 5)
			return;
		int dest = u16(p, 0), src = u16(p, 2);
		String mode = dest == BASE ? baseMode : dest == LOCK ? lockMode : "silent";
		if (mode.equals("silent"))
			return;
		node.send(107, new byte[] { hi(dest), (byte) dest, 0, 1 });
		if (p.length >= 10 && (p[5] & 0xFF) == 103) {
			boolean success = mode.equals("answer");
			if (success && dest == BASE)
				basePartner = u16(p, 8);
			else if (success)
				lockPartner = u16(p, 6);
			radio(dest, src, new byte[] { 104, (byte) (success ? 1 : 0) });
		}
	}

	@Override
	public synchronized boolean command(NodeStandIn node, String[] w) {
		if (!w[0].equals("truck"))
			return false;
		if (w.length == 3 && w[2].matches("answer|decline|silent") && w[1].matches("base|lock")) {
			if (w[1].equals("base"))
				baseMode = w[2];
			else
				lockMode = w[2];
			System.out.println(w[1] + " will " + w[2]);
		} else {
			System.out.println("truck base|lock answer|decline|silent");
		}
		return true;
	}

	/** Sends a type-106 radio packet: dest, src, length, payload */
	private void radio(int src, int dest, byte[] payload) {
		byte[] raw = new byte[5 + payload.length];
		raw[0] = hi(dest);
		raw[1] = (byte) dest;
		raw[2] = hi(src);
		raw[3] = (byte) src;
		raw[4] = (byte) payload.length;
		System.arraycopy(payload, 0, raw, 5, payload.length);
		node.send(106, raw);
	}

	private static byte hi(int v) {
		return (byte) (v >> 8);
	}

	private static int u16(byte[] p, int i) {
		return (p[i] & 0xFF) << 8 | p[i + 1] & 0xFF;
	}
}
