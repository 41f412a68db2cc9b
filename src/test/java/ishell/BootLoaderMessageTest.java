/*
 * Runs a SerialTransport on one end of a socat pair while the test plays the node on the other
 * end. It reads each request byte by byte and writes hand-built answers. The transport reports
 * results through operationCompleted; they are queued and taken with a five-second wait. Paths
 * carry the process id, so separate test JVMs use separate ports.
 */
package ishell;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ishell.device.MacAddress;
import ishell.device.MessagePacket;
import ishell.device.Operation;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The serial link's messages, seen from the node's end of a socat pair: boot loader messages
 * (length, type, payload, XOR checksum), failure answers, and packet framing.
 */
class BootLoaderMessageTest {

	Process socat;
	SerialTransport device;
	FileInputStream in;
	FileOutputStream out;
	final BlockingQueue<Object> results = new LinkedBlockingQueue<Object>();

	@BeforeEach
	void start() throws Exception {
		String base = "/tmp/ishell-test-" + ProcessHandle.current().pid();
		socat = SerialNodeFixture.socat(base + "-port", base + "-node");
		// Every reported result, whether a value or an exception object, goes into the queue that
		// result() takes from.
		device = new SerialTransport(base + "-port") {
			@Override
			public void operationCompleted(Operation op, Object result) {
				results.add(result);
			}
		};
		device.connect();
		in = new FileInputStream(base + "-node");
		out = new FileOutputStream(base + "-node");
	}

	@AfterEach
	void stop() throws Exception {
		device.disconnect();
		in.close();
		out.close();
		socat.destroy();
	}

	byte[] readMessage() throws IOException {
		int length = in.read();
		// The returned array keeps the length byte first, so it compares directly with the
		// expected messages.
		byte[] message = new byte[length + 1];
		message[0] = (byte) length;
		for (int i = 1; i <= length; i++) {
			message[i] = (byte) in.read();
		}
		return message;
	}

	/** Answers with type, status and data; a wrong checksum when bad is set */
	void answer(int type, int status, byte[] data, boolean bad) throws IOException {
		byte[] a = new byte[data.length + 4];
		// The length counts type, status, data and checksum: data.length + 3.
		a[0] = (byte) (data.length + 3);
		a[1] = (byte) type;
		a[2] = (byte) status;
		System.arraycopy(data, 0, a, 3, data.length);
		// The last byte starts at zero and becomes the XOR of all bytes before it. For example,
		// answer(0x26, 0, {0x20, 0x10}) gives 5 ^ 0x26 ^ 0 ^ 0x20 ^ 0x10 = 0x13.
		for (int i = 0; i < a.length - 1; i++) {
			a[a.length - 1] ^= a[i];
		}
		// Flipping the low bit leaves the checksum wrong by exactly one bit.
		a[a.length - 1] ^= bad ? 1 : 0;
		out.write(a);
		out.flush();
	}

	Object result() throws InterruptedException {
		// Gives null after five seconds without a result, so the following assertion fails instead
		// of hanging.
		return results.poll(5, TimeUnit.SECONDS);
	}

	@Test
	void requestsAndAnswersCarryLengthTypeAndChecksum() throws Exception {
		device.triggerGetMacAddress();
		// Each answer must be written before the next request is read; the MAC comes only after
		// the third round.
		assertArrayEquals(new byte[] { 2, 0x32, 0x30 }, readMessage());
		answer(0x33, 0, new byte[] { 0x20, 0x40, 0x46, (byte) 0x86 }, false);
		assertArrayEquals(new byte[] { 2, 0x25, 0x27 }, readMessage());
		answer(0x26, 0, new byte[] { 0x20, 0x10 }, false);
		assertArrayEquals(new byte[] { 8, 0x0b, 0x30, 0, 0, 0, 8, 0, 0x3b }, readMessage());
		byte[] mac = { 9, 8, 7, 6, 5, 4, 3, 2 };
		answer(0x0c, 0, mac, false);
		assertArrayEquals(mac, ((MacAddress) result()).getMacBytes());
	}

	@Test
	void badChecksumOrErrorStatusIsAFailure() throws Exception {
		device.triggerGetMacAddress();
		readMessage();
		answer(0x33, 0, new byte[] { 0x20, 0x40, 0x46, (byte) 0x86 }, true);
		Object result = result();
		assertTrue(result instanceof IOException && ((IOException) result).getMessage().contains("checksum"), "" + result);

		device.triggerGetMacAddress();
		readMessage();
		answer(0x33, 5, new byte[0], false);
		result = result();
		assertTrue(result instanceof IOException && ((IOException) result).getMessage().contains("error status 5"), "" + result);
	}

	@Test
	void packetsAreFramedWithDleDoubled() throws Exception {
		device.send(new MessagePacket(0x10, new byte[] { 1, 0x10, 2 }));
		byte[] frame = new byte[10];
		for (int i = 0; i < frame.length; i++) {
			frame[i] = (byte) in.read();
		}
		// Every 0x10 in the type and data is sent twice, between a leading 0x10 0x02 and a
		// trailing 0x10 0x03.
		assertArrayEquals(new byte[] { 0x10, 2, 0x10, 0x10, 1, 0x10, 0x10, 2, 0x10, 3 }, frame);
	}
}
