/*
 * Reads the device's MAC address through the boot loader, reporting progress at 50 before the read
 * and 100 after.
 */
package ishell;

import ishell.device.Operation;

/**
 * Reads the MAC address from the flash.
 */
final class ReadMacThread extends BootLoaderThread {

	ReadMacThread(SerialTransport device) {
		super(device);
	}

	@Override
	Object execute() throws Exception {
		progress(50);
		Object mac = readMac();
		progress(100);
		return mac;
	}

	@Override
	public Operation getOperation() {
		return Operation.READ_MAC;
	}
}
