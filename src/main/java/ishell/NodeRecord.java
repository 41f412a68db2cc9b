/*
 * Mutable record: a timestamp, flags and a count, plus its own PacketBuffer of metrics.
 */
package ishell;

public final class NodeRecord {
    public long timestamp;
    public short flags;
    public int count;
    public PacketBuffer metrics = new PacketBuffer();

}
