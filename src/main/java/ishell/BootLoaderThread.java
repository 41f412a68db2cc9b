package ishell;

import ishell.SectorOffsets.SectorIndex;
import ishell.device.MacAddress;
import ishell.device.jennic.ChipType;
import ishell.device.jennic.FlashType;
import ishell.util.Logging;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Category;

/**
 * An operation in the chip's serial boot loader. A message is its length (the bytes after it),
 * type, payload and the XOR checksum of all bytes before it; an answer's payload starts with a
 * status byte, 0 for success.
 */
abstract class BootLoaderThread extends OperationThread {

	private static Category logger = Logging.get(BootLoaderThread.class);

	/** Where the MAC address lies in the flash */
	static final int MAC_OFFSET = 0x30;

	static final int SECTOR_SIZE = 0x8000;

	/** Bytes read or written by one message */
	static final int CHUNK = 128;

	static final int ERASE_SECTOR = 0x07, WRITE_FLASH = 0x09,
			FLASH_ID = 0x25, CHIP_ID = 0x32;

	final SerialTransport device;

	private final BlockingQueue<Integer> input = new LinkedBlockingQueue<Integer>();

	private volatile boolean cancelled = false;

	BootLoaderThread(SerialTransport device) {
		super(device);
		this.device = device;
	}

	/**
	 * Does the operation once the boot loader answers; returns the result to report.
	 */
	abstract Object execute() throws Exception;

	@Override
	public final void run() {
		Object result;
		try {
			device.resetLines(true);
			identify();
			result = execute();
		} catch (Exception e) {
			result = e;
		}
		finish();
		complete(result);
	}

	/** Bytes the device sent while this operation runs */
	final void received(byte[] data, int n) {
		for (int i = 0; i < n; i++) {
			input.add(data[i] & 0xff);
		}
	}

	final void cancel() {
		cancelled = true;
	}

	final void progress(int percent) {
		FlashLoaderController.progress(getOperation(), percent);
	}

	/**
	 * Sends a message (type and payload) and returns the answer's payload after its status byte.
	 *
	 * @throws CancelException when the operation was cancelled
	 * @throws IOException on no answer, a bad checksum, another type or an error status
	 */
	final byte[] request(byte[] message) throws CancelException, IOException {
		if (cancelled) {
			throw new CancelException();
		}
		input.clear();
		byte[] out = new byte[message.length + 2];
		out[0] = (byte) (message.length + 1);
		System.arraycopy(message, 0, out, 1, message.length);
		out[out.length - 1] = ByteUtils.xorChecksum(out, 0, out.length - 1);
		device.write(out);

		int length = next();
		byte[] answer = new byte[length + 1];
		answer[0] = (byte) length;
		for (int i = 1; i <= length; i++) {
			answer[i] = (byte) next();
		}
		if (length < 3 || ByteUtils.xorChecksum(answer, 0, length) != answer[length]) {
			throw new IOException("Bad checksum in the boot loader answer");
		}
		if ((answer[1] & 0xff) != message[0] + 1) {
			throw new IOException("Boot loader answered type " + (answer[1] & 0xff) + " to " + message[0]);
		}
		if (answer[2] != 0) {
			throw new IOException("Boot loader error status " + (answer[2] & 0xff));
		}
		return Arrays.copyOfRange(answer, 3, length);
	}

	private int next() throws IOException {
		try {
			Integer b = input.poll(1, TimeUnit.SECONDS);
			if (b == null) {
				throw new IOException("No answer from the boot loader");
			}
			return b;
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Asks the chip and its flash for their ids.
	 */
	final void identify() throws Exception {
		ChipType chip = ChipType.of(ByteBuffer.wrap(request(new byte[] { CHIP_ID })).getInt());
		byte[] id = request(new byte[] { FLASH_ID });
		FlashType flash = FlashType.of(id[0] & 0xff, id[1] & 0xff);
		if (chip == null || flash == null) {
			throw new IOException("Unknown chip or flash");
		}
		logger.info("Boot loader on " + chip + " with flash " + flash);
	}

	final byte[] readFlash(int address, int length) throws Exception {
		return request(ByteUtils.buildFrame(address, length));
	}

	final void writeFlash(int address, byte[] data, int from, int length) throws Exception {
		byte[] message = new byte[5 + length];
		message[0] = WRITE_FLASH;
		System.arraycopy(ByteUtils.toBytes(address), 0, message, 1, 4);
		System.arraycopy(data, from, message, 5, length);
		request(message);
	}

	final void eraseSector(SectorIndex sector) throws Exception {
		byte[] message = new byte[5];
		message[0] = ERASE_SECTOR;
		System.arraycopy(ByteUtils.toBytes(SectorOffsets.offsetOf(sector)), 0, message, 1, 4);
		request(message);
	}

	final MacAddress readMac() throws Exception {
		return new MacAddress(readFlash(MAC_OFFSET, 8));
	}

	/**
	 * Writes the data from address 0 on, in chunks, reporting progress from start to end percent.
	 */
	final void writeAll(byte[] data, int start, int end) throws Exception {
		for (int at = 0; at < data.length; at += CHUNK) {
			writeFlash(at, data, at, Math.min(CHUNK, data.length - at));
			progress(start + (end - start) * Math.min(data.length, at + CHUNK) / data.length);
		}
	}
}
