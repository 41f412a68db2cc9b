// Stand-in for the range-check radio nodes behind the gateway (not the real firmware): they take the range-check commands (11 config, 22 start test, 33 get data, 66 erase flash) in type-106 radio packets and answer as the program's PacketHandlerThread expects.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Radio nodes of the range check, one per address the program talks to. Config (11, 10 bytes):
 * start channel, min power, next address (2, big-endian), number of packets (2), min power, max
 * power, channel hopping mode. Start (22) runs the configured sequence: each node sends its
 * packets at each power from min to max in steps of 6 dBm to its next node, which stores one
 * record per packet it receives, with an LQI that falls with its distance (console: rcdist ADDR
 * METERS) and rises with the power; an LQI of 0 is a lost packet. Get data (33) answers 45, the
 * records in 55 packets (structLength 7: src address, seqNr little-endian, LQI, power, channel),
 * then 77. Erase (66) drops the records.
 */
public class RangeCheckNodes implements NodeStandIn.Handler {

	private static final int RECORD = 7, RECORDS_PER_PACKET = 12;

	private static final class Radio {
		int address, channel, next, packets, minPower, maxPower, hopping;
		double distance;
		final List<byte[]> records = new ArrayList<>();
	}

	private final Map<Integer, Radio> radios = new HashMap<>();

	private Radio radio(int address) {
		return radios.computeIfAbsent(address, a -> {
			Radio r = new Radio();
			r.address = a;
			return r;
		});
	}

	@Override
	public synchronized void packet(NodeStandIn node, int type, byte[] p) {
		if (type != 106 || p.length < 6)
			return;
		int dest = (p[0] & 0xFF) << 8 | p[1] & 0xFF;
		int from = (p[2] & 0xFF) << 8 | p[3] & 0xFF;
		int len = Math.min(p[4] & 0xFF, p.length - 5);
		byte[] c = new byte[len];
		System.arraycopy(p, 5, c, 0, len);
		int cmd = c.length > 0 ? c[0] : -1;
		if (!(cmd == 11 && len == 10 || (cmd == 22 || cmd == 33 || cmd == 66) && len == 1))
			return;
		node.send(107, new byte[] { (byte) (dest >> 8), (byte) dest, 0, 1 });
		Radio r = radio(dest);
		switch (cmd) {
		case 11:
			r.channel = c[1];
			r.next = (c[3] & 0xFF) << 8 | c[4] & 0xFF;
			r.packets = (c[5] & 0xFF) << 8 | c[6] & 0xFF;
			r.minPower = c[7];
			r.maxPower = c[8];
			r.hopping = c[9];
			reply(node, r, from, 11);
			break;
		case 22:
			reply(node, r, from, 22);
			reply(node, r, from, 44);
			runSequence(r);
			break;
		case 33:
			reply(node, r, from, 45);
			for (int i = 0; i < r.records.size(); i += RECORDS_PER_PACKET) {
				List<byte[]> part = r.records.subList(i, Math.min(i + RECORDS_PER_PACKET, r.records.size()));
				byte[] data = new byte[2 + RECORD * part.size()];
				data[0] = 55;
				data[1] = RECORD;
				for (int k = 0; k < part.size(); k++)
					System.arraycopy(part.get(k), 0, data, 2 + RECORD * k, RECORD);
				send(node, r, from, data);
			}
			reply(node, r, from, 77);
			break;
		case 66:
			r.records.clear();
			reply(node, r, from, 66);
			break;
		}
	}

	/** Each node of the sequence sends to its next one; address 0 ends it, as does a repeat. */
	private void runSequence(Radio sender) {
		List<Radio> done = new ArrayList<>();
		while (sender.next != 0 && !done.contains(sender)) {
			done.add(sender);
			Radio receiver = radio(sender.next);
			int step = 0;
			for (int power = sender.minPower; power <= Math.max(sender.minPower, sender.maxPower); power += 6) {
				for (int seq = 0; seq < sender.packets; seq++, step++) {
					int channel = sender.hopping == 1 ? 11 + (sender.channel - 11 + step + 16 * 16) % 16 : sender.channel;
					long lqi = Math.min(255, Math.round(255 - 8 * receiver.distance + 3 * power));
					if (lqi > 0)
						receiver.records.add(new byte[] { (byte) sender.address, (byte) (sender.address >> 8),
								(byte) seq, (byte) (seq >> 8), (byte) lqi, (byte) power, (byte) channel });
				}
			}
			System.out.println("range check: " + sender.address + " -> " + receiver.address + ", "
					+ receiver.records.size() + " records at " + receiver.address);
			sender = receiver;
		}
	}

	private void reply(NodeStandIn node, Radio r, int to, int code) {
		send(node, r, to, new byte[] { (byte) code });
	}

	private void send(NodeStandIn node, Radio r, int to, byte[] data) {
		byte[] p = new byte[5 + data.length];
		p[0] = (byte) (to >> 8);
		p[1] = (byte) to;
		p[2] = (byte) (r.address >> 8);
		p[3] = (byte) r.address;
		p[4] = (byte) data.length;
		System.arraycopy(data, 0, p, 5, data.length);
		node.send(106, p);
	}

	@Override
	public synchronized boolean command(NodeStandIn node, String[] w) {
		if (!w[0].equals("rcdist"))
			return false;
		radio(Integer.parseInt(w[1])).distance = Double.parseDouble(w[2]);
		System.out.println("range check node " + w[1] + " at " + w[2] + " m");
		return true;
	}
}
