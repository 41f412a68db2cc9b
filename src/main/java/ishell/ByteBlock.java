/*
 * Pairs a 64-byte buffer with a length count, which starts at zero.
 */
package ishell;

public final class ByteBlock {
	public byte[] data;
	public int length;

	public ByteBlock() {
		this.data = new byte['@'];
	}
}
