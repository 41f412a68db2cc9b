/*
 * Pairs a 64-element short array with a separate int length.
 */
package ishell;

public final class PacketBuffer {
	public short[] buffer = new short[64];
	public int length;
}
