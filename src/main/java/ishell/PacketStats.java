/*
 * Per-node received and lost counts plus the last serial, which starts at -1; toString prints all
 * four fields.
 */
package ishell;

/**
 * Saves per-node packet statistics.
 */
final class PacketStats {
	int id;
	int lastSerial = -1;
	int received = 0;
	int lost = 0;
	@Override
	public String toString() {
		return "id: " + id + ", rx: " + received + ", lost: " + lost + ", lastserial: " + lastSerial;
	}
}
