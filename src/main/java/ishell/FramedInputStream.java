package ishell;

import ishell.device.DleFrameReader;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Undoes the gateway's frame around the device's bytes: DLE STX, 0, node id (2 bytes, high
 * first), the device's bytes with every DLE doubled, DLE ETX. A frame DLE STX 1 DLE ETX is a
 * heartbeat. Every frame keeps the connection alive; only the bytes of debug nodes are read on.
 */
public class FramedInputStream extends InputStream {

	private final SocketTransport transport;
	private final InputStream in;
	private final DleFrameReader frames = new DleFrameReader();
	private byte[] ready = new byte[0];
	private int readyPos = 0;

	public FramedInputStream(SocketTransport transport, InputStream in) {
		this.transport = transport;
		this.in = new BufferedInputStream(in);
	}

	@Override
	public int read() throws IOException {
		while (readyPos >= ready.length) {
			int b = in.read();
			if (b < 0) {
				return -1;
			}
			take(b);
		}
		return ready[readyPos++] & 0xff;
	}

	/** Reads on what the socket holds now and returns the device's bytes ready to read */
	@Override
	public int available() throws IOException {
		while (readyPos >= ready.length && in.available() > 0) {
			take(in.read());
		}
		return ready.length - readyPos;
	}

	private void take(int b) {
		byte[] data = frames.take(b);
		if (data != null) {
			frameDone(data);
		}
	}

	private void frameDone(byte[] data) {
		if (transport.keepAliveTask != null) {
			transport.keepAliveTask.markActive();
		}
		if (data.length < 3 || data[0] != 0) {
			return;
		}
		int node = (data[1] & 0xff) << 8 | data[2] & 0xff;
		if (transport.nodeFilter.isDebugNode(node)) {
			byte[] rest = new byte[ready.length - readyPos + data.length - 3];
			System.arraycopy(ready, readyPos, rest, 0, ready.length - readyPos);
			System.arraycopy(data, 3, rest, ready.length - readyPos, data.length - 3);
			ready = rest;
			readyPos = 0;
		}
	}

	@Override
	public void close() throws IOException {
		in.close();
	}
}
