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

	public static String toHexString(int value) {
		return "0x" + Integer.toHexString(value);
	}
}
