/*
 * Flashes a 100000-byte random image into the test node through the loader view. It checks that
 * the flash holds the image, except for the eight bytes at MAC_OFFSET, which keep the MAC read
 * beforehand. It also covers a missing .bin, cancelling by a second click, and both buttons with
 * no device.
 */
package ishell;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ishell.FlashLoaderController.FlashViewMode;
import ishell.util.Settings;
import ishell.util.Settings.SettingsKey;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Random;

import org.junit.jupiter.api.Test;

/**
 * Program a .bin into the stand-in's flash keeping its MAC; cancel; no device.
 */
class FlashProgramTest extends SerialNodeFixture {

	@Test
	void programCancelAndNoDevice() throws Exception {
		byte[] image = new byte[100000];
		// A fixed seed gives the same image on every run.
		new Random(7).nextBytes(image);
		Path bin = Files.createTempFile("firmware", ".bin");
		Files.write(bin, image);
		byte[] mac = serial.mac();
		// a missing .bin fails that flash, the program goes on
		Settings.instance().put(SettingsKey.bin_file, bin + ".missing");
		click(loader.programButton);
		waitForMessage("Flash failed.");
		Settings.instance().put(SettingsKey.bin_file, bin.toString());
		loader.refreshTask.run();
		connect(true);

		click(loader.programButton);
		waitForMessage("Flash done.");
		assertEquals(100, loader.flashProgress.getSelection());
		byte[] flash = Arrays.copyOf(serial.flash(), image.length);
		assertArrayEquals(mac, Arrays.copyOfRange(flash, BootLoaderThread.MAC_OFFSET, BootLoaderThread.MAC_OFFSET + 8));
		// The expected flash is the file with the node's MAC written over it.
		System.arraycopy(mac, 0, image, BootLoaderThread.MAC_OFFSET, 8);
		assertArrayEquals(image, flash);

		click(loader.programButton);
		waitFor(() -> loader.viewMode == FlashViewMode.FLASH_RUNNING);
		// A second click while flashing cancels, and the cancel is reported as a failure.
		click(loader.programButton);
		waitForMessage("Flash failed.");

		connect(false);
		click(loader.programButton);
		// With no device, Program ends at once in COMPLETED and leaves both buttons enabled.
		assertEquals(FlashViewMode.COMPLETED, loader.viewMode);
		assertTrue(loader.programButton.isEnabled() && loader.readMacButton.isEnabled());
		// Read MAC without a device waits; Cancel ends it, also after connecting
		click(loader.readMacButton);
		connect(true);
		click(loader.readMacButton);
		waitFor(() -> loader.viewMode == FlashViewMode.COMPLETED);
		Files.delete(bin);
	}
}
