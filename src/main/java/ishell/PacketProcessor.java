package ishell;

import ishell.device.MessagePacket;
import ishell.util.Logging;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.apache.log4j.Category;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.ImageData;

/**
 * Collects a JPEG image from its type-108 packets and, once complete, adds it to the plugin's
 * history (at most historyLimit images, the oldest drop out) and refreshes the tab.
 * <p>
 * Layout of a type-108 payload (numbers big-endian), byte 0 tells the part:
 * <ul>
 * <li>1 = start: then 4 bytes, the size of the whole JPEG file in bytes;</li>
 * <li>2 = data: then 4 bytes, the offset of this part in the file, then the part's bytes;</li>
 * <li>3 = end: nothing more.</li>
 * </ul>
 * Data parts come in order, each at the offset where the one before ended. A part out of place
 * (lost or reordered), data beyond the announced size, an end before all bytes came, or bytes
 * that do not decode as an image drop the image being collected; this is logged.
 */
final class PacketProcessor {

	private static Category log = Logging.get(PacketProcessor.class);

	static final int START = 1, DATA = 2, END = 3;

	/** The image being collected (null: none) and its announced size */
	private static ByteArrayOutputStream image = null;
	private static int size;

	private final JpegPlugin plugin;
	private final byte[] content;

	PacketProcessor(JpegPlugin plugin, MessagePacket packet) {
		this.plugin = plugin;
		this.content = packet.getContent();
	}

	public void run() {
		ImageData data;
		synchronized (PacketProcessor.class) {
			data = collect();
		}
		if (data != null) {
			synchronized (plugin.history) {
				plugin.history.add(data);
				while (plugin.history.size() > plugin.historyLimit) {
					plugin.history.removeFirst();
				}
			}
			log.debug("JPEG image " + data.width + "x" + data.height + " added");
			plugin.refreshUi();
		}
	}

	/** Takes in one part; returns the image once its end came complete, else null */
	private ImageData collect() {
		int part = content.length > 0 ? content[0] : 0;
		if (part == START && content.length >= 5) {
			if (image != null) {
				log.warn("JPEG image dropped: a new one started after " + image.size() + " of " + size + " bytes");
			}
			image = new ByteArrayOutputStream();
			size = readInt(1);
		} else if (image == null) {
			// the parts of an image already dropped, or of one whose start was lost, end here
			if (part == END) {
				log.warn("JPEG image end dropped: no image started");
			} else {
				log.debug("JPEG packet dropped: no image started");
			}
		} else if (part == DATA && content.length >= 5) {
			int offset = readInt(1);
			if (offset != image.size()) {
				drop("part at offset " + offset + " where " + image.size() + " was due (lost packet)");
			} else if (offset + content.length - 5 > size) {
				drop("more than the announced " + size + " bytes");
			} else {
				image.write(content, 5, content.length - 5);
			}
		} else if (part == END) {
			byte[] bytes = image.toByteArray();
			if (bytes.length < size) {
				drop("ended after " + bytes.length + " of " + size + " bytes (lost packet)");
				return null;
			}
			image = null;
			try {
				return new ImageData(new ByteArrayInputStream(bytes));
			} catch (SWTException e) {
				log.warn("JPEG image dropped: bad image (" + e.getMessage() + ")");
			}
		} else {
			drop("unknown packet (" + content.length + " bytes, part " + part + ")");
		}
		return null;
	}

	private void drop(String why) {
		log.warn("JPEG image dropped: " + why);
		image = null;
	}

	private int readInt(int at) {
		return ((content[at] & 0xff) << 24) | ((content[at + 1] & 0xff) << 16) | ((content[at + 2] & 0xff) << 8)
				| (content[at + 3] & 0xff);
	}
}
