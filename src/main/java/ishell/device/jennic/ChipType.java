package ishell.device.jennic;

/**
 * The chips the boot loader identifies, by the id its chip id answer carries.
 */
public enum ChipType {
	JN5121(0x10002000), JN513X(0x10404686), JN513XR1(0x20404686);

	private final int id;

	ChipType(int id) {
		this.id = id;
	}

	/**
	 * @return the chip with this id, or null for an unknown one
	 */
	public static ChipType of(int id) {
		for (ChipType t : values()) {
			if (t.id == id) {
				return t;
			}
		}
		return null;
	}
}
