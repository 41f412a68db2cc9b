package ishell.device;

import java.io.ByteArrayOutputStream;

/**
 * Reads frames DLE STX, content, DLE ETX byte by byte (DLE 0x10, STX 0x02, ETX 0x03; a DLE in the
 * content is doubled), keeping its state between bytes.
 */
public class DleFrameReader {

	private final ByteArrayOutputStream frame = new ByteArrayOutputStream();
	private boolean inFrame = false;
	private boolean afterDle = false;

	/** Takes the next byte; returns the frame's content when the byte ends a frame, else null */
	public byte[] take(int b) {
		if (afterDle) {
			afterDle = false;
			if (b == iSenseDevice.STX) {
				inFrame = true;
				frame.reset();
			} else if (b == iSenseDevice.ETX && inFrame) {
				inFrame = false;
				return frame.toByteArray();
			} else if (b == iSenseDevice.DLE && inFrame) {
				frame.write(b);
			}
		} else if (b == iSenseDevice.DLE) {
			afterDle = true;
		} else if (inFrame) {
			frame.write(b);
		}
		return null;
	}
}
