// Stand-in for three radio nodes behind the gateway node (no radios here): they answer the OTAP plugin's presence detection with an LQI computed from their distance, take an OTAP image into memory, ask again for missing packets and log the image's size and checksum when complete.
package standin;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.zip.CRC32;

/** Radio nodes 0x1001..0x1003 at 3, 12 and 25 m; see OtapPlugin for the messages. */
public class OtapRadios implements NodeStandIn.Handler {

	/** One radio node and the image it receives */
	public static final class Radio {
		final int id;
		final double distance;
		volatile int dropEvery;
		int dataCount, expected;
		final Map<Integer, byte[]> packets = new TreeMap<>();
		volatile byte[] image;

		Radio(int id, double distance) {
			this.id = id;
			this.distance = distance;
		}

		/** The complete image, or null */
		public byte[] image() {
			return image;
		}
	}

	private final Map<Integer, Radio> radios = new LinkedHashMap<>();
	private final Random noise = new Random();

	public OtapRadios() {
		radios.put(0x1001, new Radio(0x1001, 3));
		radios.put(0x1002, new Radio(0x1002, 12));
		radios.put(0x1003, new Radio(0x1003, 25));
	}

	public Radio radio(int id) {
		return radios.get(id);
	}

	@Override
	public boolean command(NodeStandIn node, String[] words) {
		if (!words[0].equals("drop") || words.length < 3)
			return false;
		Radio r = radios.get(Integer.decode(words[1]));
		r.dropEvery = Integer.parseInt(words[2]);
		System.out.println(String.format("radio 0x%04x drops every %d. data packet (0: none)", r.id, r.dropEvery));
		return true;
	}

	@Override
	public void packet(NodeStandIn node, int type, byte[] p) {
		if (type != 106 || p.length < 5)
			return;
		int dest = (p[0] & 0xFF) << 8 | p[1] & 0xFF;
		byte[] m = new byte[Math.min(p[4] & 0xFF, p.length - 5)];
		System.arraycopy(p, 5, m, 0, m.length);
		if (m.length < 78 || bits(m, 8, 24) != 0x464234 || bits(m, 32, 3) != 4)
			return;
		for (Radio r : radios.values())
			if (dest == 0xFFFF || dest == r.id)
				node.send(107, new byte[] { (byte) (r.id >> 8), (byte) r.id, 0, 1 });
		int header = (int) bits(m, 35, 8), sequence = (int) bits(m, 43, 11), length = (int) bits(m, 54, 7);
		int flags = (int) bits(m, 61, 8), priority = (int) bits(m, 69, 8);
		if (header == 1) {
			for (Radio r : radios.values()) {
				int lqi = (int) Math.round(255 - 7 * r.distance + noise.nextGaussian() * 4);
				answer(node, r, 1, 0, new int[] { Math.max(0, Math.min(255, lqi)) });
			}
			return;
		}
		Radio r = radios.get(dest);
		if (r == null)
			return;
		if (header == 2) {
			synchronized (r) {
				r.expected = sequence;
				r.packets.clear();
				r.image = null;
			}
			System.out.println(String.format("radio 0x%04x: OTAP of %d packets in %d chunks, revision %d", r.id, sequence, priority, flags));
			answer(node, r, 3, sequence, new int[0]);
		} else if (header == 3) {
			if (r.dropEvery > 0 && ++r.dataCount % r.dropEvery == 0) {
				System.out.println(String.format("radio 0x%04x: dropped packet %d", r.id, sequence));
				return;
			}
			byte[] data = new byte[length];
			for (int i = 0; i < length; i++)
				data[i] = (byte) (bits(m, 109 + 8 * i, 8) - 128);
			int[] missing;
			synchronized (r) {
				r.packets.put(sequence, data);
				if (r.image == null && r.packets.size() == r.expected)
					complete(r);
				int from = 64 * priority, to = Math.min(r.expected, from + 64), n = 0;
				missing = new int[to - from];
				for (int s = from; s < to; s++)
					if (!r.packets.containsKey(s))
						missing[n++] = s - from;
				missing = Arrays.copyOf(missing, n);
			}
			if ((flags & 1) != 0)
				answer(node, r, 2, priority, missing);
		}
	}

	private static void complete(Radio r) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] data : r.packets.values())
			out.writeBytes(data);
		CRC32 crc = new CRC32();
		crc.update(out.toByteArray());
		r.image = out.toByteArray();
		System.out.println(String.format("radio 0x%04x: image complete, %d bytes, CRC32 %08x", r.id, r.image.length, crc.getValue()));
	}

	/** Sends a NodeRecord from the radio: header, timestamp, flags, count, values */
	private static void answer(NodeStandIn node, Radio r, int flags, int count, int[] values) {
		StringBuilder s = new StringBuilder();
		put(s, 0x6, 8);
		put(s, 0x464234, 24);
		put(s, 3, 3);
		put(s, System.currentTimeMillis() & 0xFFFFFFFFL, 32);
		put(s, flags, 8);
		put(s, count, 11);
		put(s, values.length, 7);
		for (int v : values)
			put(s, v, 8);
		while (s.length() % 8 != 0)
			s.append('0');
		byte[] record = new byte[s.length() / 8];
		for (int i = 0; i < record.length; i++)
			record[i] = (byte) Integer.parseInt(s.substring(8 * i, 8 * i + 8), 2);
		byte[] p = new byte[5 + record.length];
		p[2] = (byte) (r.id >> 8);
		p[3] = (byte) r.id;
		p[4] = (byte) record.length;
		System.arraycopy(record, 0, p, 5, record.length);
		node.send(106, p);
	}

	private static void put(StringBuilder s, long v, int n) {
		for (int i = n - 1; i >= 0; i--)
			s.append(v >> i & 1);
	}

	/** n bits from bit position pos, most significant first */
	private static long bits(byte[] b, int pos, int n) {
		long v = 0;
		for (int i = pos; i < pos + n; i++)
			v = v << 1 | (b[i >> 3] >> (7 - (i & 7)) & 1);
		return v;
	}
}
