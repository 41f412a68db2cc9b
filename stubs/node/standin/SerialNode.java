// Stand-in for a sensor node on a serial port (not the real device): opens one end of a socat pseudo-terminal pair, speaks NodeStandIn's packet framing (without the gateway's outer frame) and console commands, and emulates the chip's serial boot loader over a flash of four 32 KB sectors that holds the MAC address.
package standin;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class SerialNode extends NodeStandIn {

	private static final int DLE = 0x10, STX = 0x02, ETX = 0x03;
	private static final int SECTOR = 0x8000, MAC_OFFSET = 0x30;
	/** The ids this node's boot loader reports: a JN513X R1 chip with an ST M25P10-A flash */
	private static final int CHIP_ID = 0x20404686, FLASH_MANUFACTURER = 0x20, FLASH_DEVICE = 0x10;

	private final String path;
	private final byte[] flash = new byte[4 * SECTOR];
	private InputStream in;
	private OutputStream out;

	public SerialNode(String path) {
		super(0);
		this.path = path;
		Arrays.fill(flash, (byte) 0xff);
		setMac(new byte[] { 0x00, 0x15, (byte) 0x8d, 0x00, 0x00, 0x00, 0x12, 0x34 });
	}

	public static void main(String[] args) throws IOException {
		SerialNode node = new SerialNode(args.length > 0 ? args[0] : "/tmp/ishell-node");
		node.start();
		System.out.println("serial node stand-in on " + node.path + " (type help)");
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = console.readLine()) != null && node.command(line)) {
		}
		node.stop();
	}

	@Override
	public void start() throws IOException {
		in = new FileInputStream(path);
		out = new FileOutputStream(path);
		Thread t = new Thread(this::readLoop, "serial-node-reader");
		t.setDaemon(true);
		t.start();
	}

	@Override
	public void stop() {
		try {
			in.close();
			out.close();
		} catch (IOException e) {
			// closed already
		}
	}

	public byte[] flash() {
		return flash;
	}

	public byte[] mac() {
		return Arrays.copyOfRange(flash, MAC_OFFSET, MAC_OFFSET + 8);
	}

	public void setMac(byte[] mac) {
		System.arraycopy(mac, 0, flash, MAC_OFFSET, 8);
	}

	/** Takes "mac [16 hex digits]" (show / set the MAC), else the console commands of NodeStandIn. */
	@Override
	public boolean command(String line) {
		String[] w = line.trim().split("\\s+");
		if (!w[0].equals("mac")) {
			return super.command(line);
		}
		if (w.length > 1) {
			byte[] mac = new byte[8];
			for (int i = 0; i < 8; i++)
				mac[i] = (byte) Integer.parseInt(w[1].substring(2 * i, 2 * i + 2), 16);
			setMac(mac);
		}
		System.out.println("mac " + hex(mac()));
		return true;
	}

	/** Sends a packet: DLE STX type payload DLE ETX, a DLE inside doubled. */
	@Override
	public void send(int type, byte[] payload) {
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		frame.write(DLE);
		frame.write(STX);
		escape(frame, type);
		for (byte b : payload)
			escape(frame, b);
		frame.write(DLE);
		frame.write(ETX);
		write(frame.toByteArray());
	}

	@Override
	public void sendPlain(String text) {
		write((text + "\n").getBytes(StandardCharsets.UTF_8));
	}

	private void readLoop() {
		try {
			int b;
			while ((b = in.read()) >= 0) {
				int next = in.read();
				if (b == DLE && next == STX)
					packet();
				else
					bootMessage(b, next);
			}
		} catch (IOException e) {
			// port closed
		}
	}

	/** Reads a packet up to DLE ETX and logs it. */
	private void packet() throws IOException {
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) >= 0) {
			if (b == DLE) {
				b = in.read();
				if (b == ETX)
					break;
			}
			frame.write(b);
		}
		byte[] data = frame.toByteArray();
		if (data.length > 0)
			log("recv type=" + (data[0] & 0xff) + " len=" + (data.length - 1) + " hex=" + hex(Arrays.copyOfRange(data, 1, data.length)));
	}

	/** Reads the rest of a boot loader message (length, type, payload, checksum), does it and answers. */
	private void bootMessage(int length, int type) throws IOException {
		byte[] msg = new byte[length + 1];
		msg[0] = (byte) length;
		msg[1] = (byte) type;
		for (int i = 2; i <= length; i++)
			msg[i] = (byte) in.read();
		if (length < 2 || xor(msg, length) != msg[length]) {
			log("boot bad checksum type=0x" + Integer.toHexString(type));
			answer(type + 1, 1, new byte[0]);
			return;
		}
		int address = length >= 6 ? (msg[2] & 0xff) | (msg[3] & 0xff) << 8 | (msg[4] & 0xff) << 16 | (msg[5] & 0xff) << 24 : 0;
		switch (type) {
		case 0x32:
			log("boot chip id");
			answer(0x33, 0, new byte[] { (byte) (CHIP_ID >> 24), (byte) (CHIP_ID >> 16), (byte) (CHIP_ID >> 8), (byte) CHIP_ID });
			break;
		case 0x25:
			log("boot flash id");
			answer(0x26, 0, new byte[] { FLASH_MANUFACTURER, FLASH_DEVICE });
			break;
		case 0x07: {
			log("boot erase sector at 0x" + Integer.toHexString(address));
			boolean ok = address >= 0 && address < flash.length;
			if (ok)
				Arrays.fill(flash, address / SECTOR * SECTOR, address / SECTOR * SECTOR + SECTOR, (byte) 0xff);
			answer(0x08, ok ? 0 : 1, new byte[0]);
			break;
		}
		case 0x09: {
			int n = length - 6;
			log("boot program 0x" + Integer.toHexString(address) + " " + n + " bytes");
			boolean ok = address >= 0 && address + n <= flash.length;
			for (int i = 0; ok && i < n; i++)
				flash[address + i] &= msg[6 + i]; // flash bits only go from 1 to 0
			answer(0x0a, ok ? 0 : 1, new byte[0]);
			break;
		}
		case 0x0b: {
			int n = (msg[6] & 0xff) | (msg[7] & 0xff) << 8;
			log("boot read 0x" + Integer.toHexString(address) + " " + n + " bytes");
			boolean ok = address >= 0 && address + n <= flash.length;
			answer(0x0c, ok ? 0 : 1, ok ? Arrays.copyOfRange(flash, address, address + n) : new byte[0]);
			break;
		}
		default:
			log("boot unknown type=0x" + Integer.toHexString(type));
			answer(type + 1, 0xff, new byte[0]);
		}
	}

	private void answer(int type, int status, byte[] data) {
		byte[] a = new byte[data.length + 4];
		a[0] = (byte) (data.length + 3);
		a[1] = (byte) type;
		a[2] = (byte) status;
		System.arraycopy(data, 0, a, 3, data.length);
		a[a.length - 1] = xor(a, a.length - 1);
		write(a);
	}

	private static byte xor(byte[] data, int length) {
		byte x = 0;
		for (int i = 0; i < length; i++)
			x ^= data[i];
		return x;
	}

	private static void escape(ByteArrayOutputStream frame, int b) {
		if ((b & 0xff) == DLE)
			frame.write(DLE);
		frame.write(b);
	}

	private synchronized void write(byte[] bytes) {
		try {
			out.write(bytes);
			out.flush();
		} catch (IOException e) {
			System.out.println("port closed (" + e.getMessage() + ")");
		}
	}

	private void log(String line) {
		received().add(line);
		System.out.println(line);
	}

	private static String hex(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data)
			sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}
}
