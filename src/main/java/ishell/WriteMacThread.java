package ishell;

import ishell.SectorOffsets.SectorIndex;
import ishell.device.MacAddress;
import ishell.device.Operation;

/**
 * Writes a MAC address into the flash: reads the first sector, erases it and writes it back with
 * the new address.
 */
final class WriteMacThread extends BootLoaderThread {

	private final MacAddress mac;

	WriteMacThread(SerialTransport device, MacAddress mac) {
		super(device);
		this.mac = mac;
	}

	@Override
	Object execute() throws Exception {
		byte[] sector = new byte[SECTOR_SIZE];
		for (int at = 0; at < SECTOR_SIZE; at += CHUNK) {
			System.arraycopy(readFlash(at, CHUNK), 0, sector, at, CHUNK);
			progress(50 * (at + CHUNK) / SECTOR_SIZE);
		}
		System.arraycopy(mac.getMacBytes(), 0, sector, MAC_OFFSET, 8);
		eraseSector(SectorIndex.FIRST);
		writeAll(sector, 50, 100);
		return mac;
	}

	@Override
	public Operation getOperation() {
		return Operation.WRITE_MAC;
	}
}
