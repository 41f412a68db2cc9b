/*
 * Flashes a firmware image while keeping the device's MAC: reads the MAC, patches it into a copy
 * of the image, erases each sector the data reaches, writes it, then optionally resets the device.
 */
package ishell;

import ishell.SectorOffsets.SectorIndex;
import ishell.device.Operation;
import ishell.util.Settings;
import ishell.util.Settings.SettingsKey;

import java.util.Arrays;

/**
 * Programs a firmware image into the flash, keeping the device's MAC address, and reboots the
 * device afterwards when reboot_after_flashing is set.
 */
final class ProgramThread extends BootLoaderThread {

	private final FirmwareImage image;

	ProgramThread(SerialTransport device, FirmwareImage image) {
		super(device);
		this.image = image;
	}

	@Override
	Object execute() throws Exception {
		byte[] mac = readMac().getMacBytes();
		// The copy is padded with zeros when the image ends before MAC_OFFSET + 8, so the 8-byte
		// MAC always fits.
		byte[] data = Arrays.copyOf(image.getBytes(), Math.max(image.getBytes().length, MAC_OFFSET + 8));
		System.arraycopy(mac, 0, data, MAC_OFFSET, 8);
		for (SectorIndex sector : SectorIndex.values()) {
			if (SectorOffsets.offsetOf(sector) < data.length) {
				eraseSector(sector);
			}
		}
		writeAll(data, 1, 100);
		if (Boolean.parseBoolean(Settings.instance().get(SettingsKey.reboot_after_flashing))) {
			device.resetLines(false);
		}
		return image;
	}

	@Override
	public Operation getOperation() {
		return Operation.PROGRAM;
	}
}
