package ishell;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import ishell.device.MacAddress;

import org.junit.jupiter.api.Test;

/**
 * Read the stand-in's MAC, write a new one and read it back; a failure shows in the status line.
 */
class MacAddressTest extends SerialNodeFixture {

	@Test
	void readWriteAndFailure() {
		connect(true);
		click(loader.readMacButton);
		waitForMessage("MAC read done.");
		assertArrayEquals(serial.mac(), loader.macEditor.readMacAddress().getMacBytes());

		byte[] newMac = { 1, 2, 3, 4, 5, 6, 7, 8 };
		loader.macEditor.setMacAddress(new MacAddress(newMac));
		click(loader.writeMacButton);
		waitForMessage("MAC write done.");
		assertArrayEquals(newMac, serial.mac());

		loader.macEditor.setMacAddress(new MacAddress(new byte[8]));
		click(loader.readMacButton);
		waitForMessage("MAC read done.");
		assertArrayEquals(newMac, loader.macEditor.readMacAddress().getMacBytes());

		node.stop();
		click(loader.readMacButton);
		waitForMessage("MAC read failed.");
	}
}
