// Stand-in for the sensor node and its TCP gateway (not the real device): speaks the gateway's framed protocol on 127.0.0.1 so the program can be run and tested without hardware.
package standin;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NodeStandIn {

	/** Extension seam: told of every received packet, offered console commands the core does not know. */
	public interface Handler {
		void packet(NodeStandIn node, int type, byte[] payload);

		/** Returns true if the command was taken. */
		boolean command(NodeStandIn node, String[] words);
	}

	private static final int DLE = 0x10, STX = 0x02, ETX = 0x03;
	private static final byte[] HEARTBEAT = { DLE, STX, 1, DLE, ETX };
	private static final long EPOCH_2000_MS = 946684800000L;

	private final int requestedPort;
	private final List<Handler> handlers = new CopyOnWriteArrayList<>();
	private final List<String> received = new CopyOnWriteArrayList<>();
	private final Object writeLock = new Object();
	private volatile ServerSocket server;
	private volatile Socket client;
	private volatile int nodeId;

	public NodeStandIn(int port) {
		this.requestedPort = port;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 4711;
		NodeStandIn node = new NodeStandIn(port);
		node.start();
		node.addHandler(new RangeStreamer());
		node.addHandler(new RangeCheckNodes());
		node.addHandler(new JpegCamera());
		node.addHandler(new OtapRadios());
		node.addHandler(new TruckStandIn(node));
		node.addHandler(new CurveStream());
		System.out.println("node stand-in listening on 127.0.0.1:" + node.getPort() + " (type help)");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null && node.command(line)) {
		}
		node.stop();
	}

	public void start() throws IOException {
		ServerSocket s = new ServerSocket();
		s.setReuseAddress(true);
		s.bind(new InetSocketAddress("127.0.0.1", requestedPort));
		server = s;
		Thread t = new Thread(this::acceptLoop, "standin-accept");
		t.setDaemon(true);
		t.start();
	}

	public void stop() {
		closeQuietly(server);
		closeQuietly(client);
	}

	public int getPort() {
		ServerSocket s = server;
		return s != null ? s.getLocalPort() : requestedPort;
	}

	public void setNodeId(int id) {
		nodeId = id & 0xFFFF;
	}

	public List<String> received() {
		return received;
	}

	public boolean isConnected() {
		Socket c = client;
		return c != null && !c.isClosed();
	}

	public void addHandler(Handler h) {
		handlers.add(h);
	}

	/** Sends a packet to the connected program, from the current node id. */
	public void send(int type, byte[] payload) {
		ByteArrayOutputStream inner = new ByteArrayOutputStream();
		inner.write(DLE);
		inner.write(STX);
		escape(inner, new byte[] { (byte) type });
		escape(inner, payload);
		inner.write(DLE);
		inner.write(ETX);
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		content.write(nodeId >> 8);
		content.write(nodeId);
		content.writeBytes(inner.toByteArray());
		write(outerFrame(content.toByteArray()));
	}

	/** Sends raw text plus '\n' as device bytes (no inner frame), for the program's plain-text mode. */
	public void sendPlain(String text) {
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		content.write(nodeId >> 8);
		content.write(nodeId);
		content.writeBytes((text + "\n").getBytes(StandardCharsets.UTF_8));
		write(outerFrame(content.toByteArray()));
	}

	/** Executes one console command; returns false for quit. */
	public boolean command(String line) {
		String[] w = line.trim().split("\\s+");
		String rest = line.trim().contains(" ") ? line.trim().substring(line.trim().indexOf(' ') + 1) : "";
		try {
			switch (w[0]) {
			case "":
				return true;
			case "quit":
				return false;
			case "help":
				System.out.println("send TYPE [HEX..] | text CHANNEL words.. | plain words.. | node ID | help | quit");
				return true;
			case "send": {
				byte[] p = new byte[w.length - 2];
				for (int i = 0; i < p.length; i++)
					p[i] = (byte) Integer.parseInt(w[i + 2], 16);
				send(parseInt(w[1]), p);
				return true;
			}
			case "text": {
				String text = rest.contains(" ") ? rest.substring(rest.indexOf(' ') + 1) : "";
				byte[] t = text.getBytes(StandardCharsets.UTF_8);
				byte[] p = new byte[t.length + 1];
				p[0] = (byte) parseInt(w[1]);
				System.arraycopy(t, 0, p, 1, t.length);
				send(104, p);
				return true;
			}
			case "plain":
				sendPlain(rest);
				return true;
			case "node":
				setNodeId(parseInt(w[1]));
				return true;
			default:
				for (Handler h : handlers)
					if (h.command(this, w))
						return true;
				System.out.println("unknown command");
				return true;
			}
		} catch (RuntimeException e) {
			System.out.println("bad command: " + e);
			return true;
		}
	}

	private static int parseInt(String s) {
		return s.startsWith("0x") || s.startsWith("0X") ? Integer.parseInt(s.substring(2), 16) : Integer.parseInt(s);
	}

	private void acceptLoop() {
		ServerSocket s = server;
		while (!s.isClosed()) {
			try {
				Socket c = s.accept();
				closeQuietly(client); // a new client replaces the old one
				client = c;
				Thread t = new Thread(() -> readLoop(c), "standin-reader");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void readLoop(Socket c) {
		Deframer deframer = new Deframer();
		try (InputStream in = c.getInputStream()) {
			int b;
			while ((b = in.read()) >= 0) {
				byte[] frame = deframer.feed(b);
				if (frame != null)
					outerReceived(frame);
			}
		} catch (IOException e) {
			// connection closed
		} finally {
			closeQuietly(c);
		}
	}

	private void outerReceived(byte[] content) {
		if (content.length == 0)
			return;
		if (content[0] == 1) {
			write(HEARTBEAT);
			return;
		}
		if (content[0] != 0 || content.length < 3)
			return;
		int id = ((content[1] & 0xFF) << 8) | (content[2] & 0xFF);
		byte[] inner = unframe(content, 3);
		if (inner == null || inner.length == 0) {
			log("recv plain from=" + id + " len=" + (content.length - 3) + " text="
					+ new String(content, 3, content.length - 3, StandardCharsets.UTF_8).trim());
			return;
		}
		int type = inner[0] & 0xFF;
		byte[] payload = new byte[inner.length - 1];
		System.arraycopy(inner, 1, payload, 0, payload.length);
		StringBuilder line = new StringBuilder("recv type=" + type);
		if (type == 3 && payload.length >= 6) {
			long sec = ((payload[0] & 0xFFL) << 24) | ((payload[1] & 0xFF) << 16) | ((payload[2] & 0xFF) << 8) | (payload[3] & 0xFF);
			int ms = ((payload[4] & 0xFF) << 8) | (payload[5] & 0xFF);
			// printed as the wall-clock value the program encoded (no further zone shift)
			line.append(" time=").append(LocalDateTime.ofInstant(Instant.ofEpochMilli(EPOCH_2000_MS + sec * 1000 + ms), ZoneOffset.UTC));
		} else if (type == 3 && payload.length >= 4) {
			long serial = ((payload[0] & 0xFFL) << 24) | ((payload[1] & 0xFF) << 16) | ((payload[2] & 0xFF) << 8) | (payload[3] & 0xFF);
			line.append(" serial=").append(serial);
		}
		line.append(" from=").append(id).append(" len=").append(payload.length).append(" hex=").append(hex(payload));
		log(line.toString());
		for (Handler h : handlers)
			h.packet(this, type, payload);
	}

	/** Returns the content of the first DLE-framed frame in data[from..], or null if there is none. */
	private static byte[] unframe(byte[] data, int from) {
		Deframer deframer = new Deframer();
		for (int i = from; i < data.length; i++) {
			byte[] frame = deframer.feed(data[i] & 0xFF);
			if (frame != null)
				return frame;
		}
		return null;
	}

	/** DLE state machine: after DLE, STX starts a frame, ETX ends it, DLE is a literal 0x10. */
	private static final class Deframer {
		private final ByteArrayOutputStream frame = new ByteArrayOutputStream();
		private boolean afterDle, inFrame;

		/** Feeds one byte; returns the frame content when a frame ends, else null. */
		byte[] feed(int b) {
			if (afterDle) {
				afterDle = false;
				if (b == STX) {
					frame.reset();
					inFrame = true;
				} else if (b == ETX && inFrame) {
					inFrame = false;
					return frame.toByteArray();
				} else if (b == DLE && inFrame) {
					frame.write(DLE);
				}
			} else if (b == DLE) {
				afterDle = true;
			} else if (inFrame) {
				frame.write(b);
			}
			return null;
		}
	}

	private static byte[] outerFrame(byte[] content) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(DLE);
		out.write(STX);
		out.write(0);
		escape(out, content);
		out.write(DLE);
		out.write(ETX);
		return out.toByteArray();
	}

	private static void escape(ByteArrayOutputStream out, byte[] data) {
		for (byte b : data) {
			if (b == DLE)
				out.write(DLE);
			out.write(b);
		}
	}

	private void write(byte[] bytes) {
		Socket c = client;
		if (c == null || c.isClosed()) {
			System.out.println("no program connected");
			return;
		}
		synchronized (writeLock) {
			try {
				OutputStream out = c.getOutputStream();
				out.write(bytes);
				out.flush();
			} catch (IOException e) {
				System.out.println("no program connected (" + e.getMessage() + ")");
				closeQuietly(c);
			}
		}
	}

	private void log(String line) {
		received.add(line);
		System.out.println(line);
	}

	private static String hex(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data)
			sb.append(String.format("%02x", b & 0xFF));
		return sb.toString();
	}

	private static void closeQuietly(AutoCloseable c) {
		try {
			if (c != null)
				c.close();
		} catch (Exception e) {
			// ignore
		}
	}
}
