package ishell.util;

/**
 * Small helpers.
 */
public final class Tools {

	private Tools() {
	}

	/** Sleeps; an interrupt ends the sleep early and stays set on the thread */
	public static void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** The float in the 4 bytes at offset, most significant byte first */
	public static float restoreFloat(byte[] bytes, int offset) {
		int bits = 0;
		for (int i = 0; i < 4; i++) {
			bits = (bits << 8) | (bytes[offset + i] & 0xff);
		}
		return Float.intBitsToFloat(bits);
	}

	public static String toHexString(int value) {
		return "0x" + Integer.toHexString(value);
	}
}
