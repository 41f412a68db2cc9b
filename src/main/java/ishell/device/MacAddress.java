/*
 * Holds the address as one long and converts it to and from 8 big-endian bytes. Each byte is
 * masked with 0xff, so its sign can't spill into higher bits.
 */
package ishell.device;

/**
 * An 8-byte node MAC address, most significant byte first.
 */
public class MacAddress {

	private long value;

	public MacAddress() {
	}

	public MacAddress(long value) {
		this.value = value;
	}

	public MacAddress(byte[] bytes) {
		setMacBytes(bytes);
	}

	/** The 8 bytes at offset in bytes */
	public MacAddress(byte[] bytes, int offset) {
		for (int i = 0; i < 8; i++) {
			value = (value << 8) | (bytes[offset + i] & 0xff);
		}
	}

	public byte[] getMacBytes() {
		byte[] bytes = new byte[8];
		for (int i = 0; i < 8; i++) {
			// Byte i is taken from bit 56-8i upward, so i=0 is the top byte and i=7 the lowest.
			bytes[i] = (byte) (value >> (56 - 8 * i));
		}
		return bytes;
	}

	public void setMacBytes(byte[] bytes) {
		value = 0;
		for (int i = 0; i < 8; i++) {
			value = (value << 8) | (bytes[i] & 0xff);
		}
	}

	public int getMacLowest16() {
		return (int) (value & 0xffff);
	}

	@Override
	public String toString() {
		return String.format("0x%016x", value);
	}
}
