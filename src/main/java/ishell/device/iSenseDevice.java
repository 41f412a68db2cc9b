package ishell.device;

import ishell.CancelException;
import ishell.FirmwareImage;
import ishell.FlashLoaderController;
import ishell.NullDevice;
import ishell.plugins.PluginManager;
import ishell.util.Settings;
import ishell.util.Settings.SettingsKey;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The connection to a device, and the one in use now (a NullDevice while nothing is connected).
 *
 * readStream reads what the device sent. In packet mode a packet is DLE STX, type, payload,
 * DLE ETX (DLE 0x10, STX 0x02, ETX 0x03), a DLE inside doubled; in plain-text mode every line is
 * one message. Both go to the active plugins.
 */
public abstract class iSenseDevice {

	protected static final int DLE = 0x10, STX = 0x02, ETX = 0x03;

	private static iSenseDevice current = new NullDevice();

	/** Parser state, kept between calls of readStream: packets, and a line of plain text */
	private final DleFrameReader frames = new DleFrameReader();
	private final ByteArrayOutputStream line = new ByteArrayOutputStream();

	public static iSenseDevice getISenseDevice() {
		return current;
	}

	public static void setISenseDevice(iSenseDevice device) {
		current = device;
	}

	public abstract void send(MessagePacket packet);

	public abstract void disconnect();

	public abstract boolean isConnected();

	public abstract Operation getOperation();

	public boolean isEnabled() {
		return false;
	}

	public abstract void triggerGetMacAddress();

	public abstract void triggerSetMacAddress(MacAddress address);

	public abstract boolean triggerReboot();

	public abstract boolean triggerProgram(FirmwareImage image);

	/**
	 * Cancels the running operation of this kind; here none runs, so it ends as cancelled at once.
	 */
	public void cancelOperation(Operation operation) {
		operationCompleted(operation, new CancelException());
	}

	/**
	 * Reports the end of an operation and its result to the flash loader, on the display thread.
	 */
	public void operationCompleted(Operation operation, Object result) {
		FlashLoaderController.report(operation, result);
	}

	/**
	 * Parses the bytes that are available now and hands on every complete packet or line.
	 */
	public void readStream(InputStream in) {
		try {
			do {
				int b = in.read();
				if (b < 0) {
					return;
				}
				// The mode is read for every byte: it may change while this call runs
				if (MessageMode.values()[Settings.instance().getInt(SettingsKey.message_mode)] == MessageMode.PLAIN_TEXT) {
					readText(b);
				} else {
					readFrame(b);
				}
			} while (in.available() > 0);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private void readText(int b) {
		if (b == '\n') {
			PluginManager.getInstance().dispatch(new MessagePlainText(line.toString()));
			line.reset();
		} else if (b != '\r') {
			line.write(b);
		}
	}

	private void readFrame(int b) {
		byte[] data = frames.take(b);
		if (data != null && data.length > 0) {
			byte[] payload = new byte[data.length - 1];
			System.arraycopy(data, 1, payload, 0, payload.length);
			PluginManager.getInstance().dispatch(new MessagePacket(data[0] & 0xff, payload));
		}
	}
}
