/*
 * Drives the JPEG plugin through the main window with a camera node, then feeds hand-built
 * type-108 packet sequences straight to the plugin manager. Setup opens the window with the node
 * and activates the plugin; helpers find shells by title prefix and read the images shown in the
 * plugin's scrolled form. The first test takes photos under a history limit of two, opens the
 * history and image dialogs, saves one as JPEG, compares pixels and deletes all. The packet tests
 * split an encoded JPEG into start, 40-byte data and end payloads, and count stored images after
 * damaged, reordered or paused sequences.
 */
package ishell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ishell.device.MessagePacket;
import ishell.plugins.PluginManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.JpegCamera;

/**
 * The JPEG plugin as the main window joins it, against the stand-in camera; then the rules
 * by which type-108 packets become an image.
 */
class JpegPluginTest extends ProgramFixture {

	JpegPlugin plugin;

	@BeforeEach
	void start() throws Exception {
		openWithNode(new JpegCamera());
		plugin = activate(JpegPlugin.class);
	}

	/**
	 * Returns the first open shell whose title starts with titleStart, or null when none matches.
	 */
	Shell shell(String titleStart) {
		for (Shell s : display.getShells()) {
			if (s.getText().startsWith(titleStart)) {
				return s;
			}
		}
		return null;
	}

	/**
	 * One control per image shown in the tab; an empty array before the scrolled form exists, so
	 * waits can poll this without a null check.
	 */
	Control[] shown() {
		return plugin.scrolledForm == null ? new Control[0] : plugin.scrolledForm.getBody().getChildren();
	}

	@Test
	void photosAreShownKeptViewedDeletedAndSaved() throws Exception {
		connect(true);
		// A limit of 2 makes the third photo push out the oldest.
		plugin.historyLimit = 2;
		TakePhotoAction take = new TakePhotoAction(plugin);
		take.run();
		// Photos arrive asynchronously, so this waits until both the history and the tab hold the
		// first image.
		waitFor(() -> plugin.history.size() == 1 && shown().length == 1);
		Object first = plugin.history.getFirst();
		// History entries are ImageData; this photo is 96 pixels wide, matching the 96x96 dialog
		// title used below.
		assertEquals(96, ((ImageData) first).width);
		take.run();
		waitFor(() -> plugin.history.size() == 2);
		Object second = plugin.history.getLast();
		take.run();
		// The size stays at 2 after the third photo, so its arrival is seen only by the last entry
		// changing.
		waitFor(() -> plugin.history.getLast() != second);
		assertEquals(2, plugin.history.size());
		// The oldest image was dropped, and the former second is now first.
		assertSame(second, plugin.history.getFirst());
		assertEquals(2, shown().length);

		new ViewHistoryAction(plugin).run();
		Shell history = shell("Image history (2)");
		// The history shell's first child is a scrolled composite whose content holds one control
		// per kept image.
		Control gallery = ((ScrolledComposite) history.getChildren()[0]).getContent();
		assertEquals(2, ((Composite) gallery).getChildren().length);
		history.close();

		// click the newest image in the tab, then in its dialog, and save it
		ImageData newest = (ImageData) plugin.history.getLast();
		// Mouse up on the first shown control opens that image's dialog, found next by its title.
		shown()[0].notifyListeners(SWT.MouseUp, new Event());
		Shell dialog = shell("Image 96x96");
		Label area = (Label) dialog.getChildren()[0];
		Path dir = Files.createTempDirectory(Path.of("/tmp"), "jpeg");
		// the save dialog offers image.jpg: the path is typed over it
		saveAs(new File(dir + "/photo.jpg"), () -> area.notifyListeners(SWT.MouseUp, new Event()));
		ImageData saved = new ImageLoader().load(dir + "/photo.jpg")[0];
		assertEquals(newest.width, saved.width);
		// Differences are summed over all pixels through each image's own palette, so images with
		// different palette kinds compare alike.
		long diff = 0;
		for (int x = 0; x < saved.width; x++) {
			for (int y = 0; y < saved.height; y++) {
				RGB a = newest.palette.getRGB(newest.getPixel(x, y)), b = saved.palette.getRGB(saved.getPixel(x, y));
				diff += Math.abs(a.red - b.red) + Math.abs(a.green - b.green) + Math.abs(a.blue - b.blue);
			}
		}
		// JPEG is lossy, so the mean per-pixel difference (0 to 765) must stay below 12; with
		// 96x96 = 9216 pixels, integer division passes any sum under 110592.
		assertTrue(diff / (saved.width * saved.height) < 12, "mean difference " + diff / (saved.width * saved.height));

		// Delete clears both the history and the images shown in the tab.
		new DeleteImagesAction(plugin).run();
		assertEquals(0, plugin.history.size());
		assertEquals(0, shown().length);
	}

	/** The type-108 payloads of a JPEG image of a small picture: start, data parts of 40 bytes, end */
	List<byte[]> parts() {
		ImageLoader loader = new ImageLoader();
		// A 16x16, 24-bit image with a direct palette and all pixels zero, encoded to JPEG in
		// memory.
		loader.data = new ImageData[] { new ImageData(16, 16, 24, new PaletteData(0xff0000, 0xff00, 0xff)) };
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		loader.save(out, SWT.IMAGE_JPEG);
		byte[] jpeg = out.toByteArray();
		List<byte[]> parts = new ArrayList<>();
		// Start payload: byte 1, then the total JPEG length as a big-endian 4-byte int, 5 bytes in
		// all.
		parts.add(ByteBuffer.allocate(5).put((byte) 1).putInt(jpeg.length).array());
		// Data payloads: byte 2, the 4-byte offset, then up to 40 bytes; a 100-byte JPEG would
		// give offsets 0, 40 and 80 with 40, 40 and 20 bytes.
		for (int off = 0; off < jpeg.length; off += 40) {
			int n = Math.min(40, jpeg.length - off);
			parts.add(ByteBuffer.allocate(5 + n).put((byte) 2).putInt(off).put(jpeg, off, n).array());
		}
		// End payload: the single byte 3.
		parts.add(new byte[] { 3 });
		return parts;
	}

	/** Hands the payloads to the plugins as the device does and returns the number of stored images */
	int receive(List<byte[]> parts) {
		for (byte[] p : parts) {
			// Payloads go out in list order, so gaps and swaps in the list reach the plugin
			// unchanged.
			PluginManager.getInstance().dispatch(new MessagePacket(108, p));
		}
		return plugin.history.size();
	}

	@Test
	void partsOutOfOrderMissingOrTooManyDropTheImage() {
		// The intact sequence stores one image; each damaged sequence below must leave the count
		// at 1.
		assertEquals(1, receive(parts()));
		List<byte[]> swapped = parts();
		// Index 1 and 2 are the first two data parts, now out of offset order.
		Collections.swap(swapped, 1, 2);
		assertEquals(1, receive(swapped));
		List<byte[]> missing = parts();
		// Removing the second data part leaves a gap in the offsets.
		missing.remove(2);
		assertEquals(1, receive(missing));
		List<byte[]> truncated = parts();
		// Index size-2 is the last data part, just before the end payload, so the image comes up
		// short.
		truncated.remove(truncated.size() - 2);
		assertEquals(1, receive(truncated));
		List<byte[]> oversize = parts();
		// The start announces a length of 50 bytes, less than the data that follows.
		oversize.set(0, ByteBuffer.allocate(5).put((byte) 1).putInt(50).array());
		assertEquals(1, receive(oversize));
		// An intact sequence after the damaged ones still stores an image, so earlier failures
		// leave no stale partial image.
		assertEquals(2, receive(parts()));
		assertEquals(2, shown().length);
	}

	@Test
	void badImagesAndPacketsWhilePausedAreDropped() {
		List<byte[]> bad = parts();
		// Byte 5 of the first data payload is the JPEG's first byte, just after type and offset;
		// zeroing it makes the image undecodable.
		bad.get(1)[5] = 0;
		assertEquals(0, receive(bad));
		// While paused the plugin drops the packets; after resume the same sequence stores an
		// image.
		plugin.pause();
		assertEquals(0, receive(parts()));
		plugin.resume();
		assertEquals(1, receive(parts()));
	}
}
