package ishell.device.jennic;

/**
 * The serial flash chips beside the controller, by manufacturer and device id.
 */
public enum FlashType {
	STM25P10A(0x20, 0x10), SST25VF010A(0xbf, 0x49), Atmel25F512(0x1f, 0x60);

	private final int manufacturer, device;

	FlashType(int manufacturer, int device) {
		this.manufacturer = manufacturer;
		this.device = device;
	}

	/**
	 * @return the flash with these ids, or null for an unknown one
	 */
	public static FlashType of(int manufacturer, int device) {
		for (FlashType t : values()) {
			if (t.manufacturer == manufacturer && t.device == device) {
				return t;
			}
		}
		return null;
	}
}
