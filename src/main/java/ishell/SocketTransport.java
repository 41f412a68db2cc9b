package ishell;

import ishell.device.MacAddress;
import ishell.device.MessagePacket;
import ishell.device.Operation;
import ishell.device.iSenseDevice;
import ishell.util.Logging;
import ishell.util.Settings;
import ishell.util.Settings.SettingsKey;
import ishell.util.Tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

import org.apache.log4j.Category;

/**
 * This object handles the reception and transmission of network data.
 * 
 * It manages a network socket connection, a thread to receive data from the
 * socket and a heartbeat thread.
 * 
 * If the heartbeat times out, it will close the socket and try to establish a
 * new connection.
 */
public class SocketTransport extends iSenseDevice {
		
	private static Category logger = Logging
			.get(SocketTransport.class);

	private InputStream inputStream = null;
	private OutputStream outputStream = null;
	private Socket socket = null;
	private Thread readerThread = null;
	private Thread heartbeatThread = null;
	private boolean connected = false;
	private boolean keepTrying = true;
	DebugNodeFilter nodeFilter = DebugNodeFilter.getInstance();

	HeartbeatTask keepAliveTask;

	public static SocketTransport create() {
		return new SocketTransport();
	}

	/**
	 * Tries to establish a network socket connection. This method blocks as
	 * long as it cannot connect the socket.
	 */
	public void connect() {
		try {
			String serverName;
			int socketPort;
			socketPort = Settings.instance().getInt(SettingsKey.socket_port);
			serverName = Settings.instance().get(SettingsKey.server_addr);
			// Reset here so an earlier disconnect does not stop this attempt; disconnect clears it
			// again to end the loop.
			keepTrying = true;

			logger.debug("Using socket port " + socketPort + " and address "
					+ serverName);
			while (true) {
				try {
					logger.debug("Trying to connect to " + serverName + ":"
							+ socketPort);
					socket = new Socket(serverName, socketPort);
				} catch (UnknownHostException e) {
					logger.error("Unknown Host: " + e, e);
				} catch (IOException e) {
					// retried after the pause below
				}

				// The pause runs on every pass, success included, so attempts come at most once a
				// second.
				Tools.sleep(1000);

				// A failed attempt leaves socket unchanged; while still wanted, try again.
				if (socket == null && keepTrying) {
					continue;
				}

				if (keepTrying) {
					if (socket.isConnected()) {
						socket.setReuseAddress(true);
						socket.setTcpNoDelay(true);
						inputStream = new FramedInputStream(this, socket.getInputStream());
						outputStream = socket.getOutputStream();

						// Streams are assigned before connected turns true and before either
						// thread starts, so both threads see them.
						connected = true;

						keepAliveTask = new HeartbeatTask(this);
						heartbeatThread = new Thread(keepAliveTask);
						heartbeatThread.start();

						readerThread = new Thread(new DataAvailableThread(this,
								inputStream));
						readerThread.start();

						logger.info("Connection established to " + serverName + ":"
								+ socketPort);
						return;
					}
				} else {
					// disconnect was called meanwhile; give up without starting any threads.
					return;
				}
			}
		} catch (Throwable t) {
			// Checked IOExceptions from socket setup pass through unchecked.
			throw sneakyThrow(t);
		}
	}

	public void startReader() {
		readStream(inputStream);
	}

	@Override
	public synchronized void send(MessagePacket pkt) {
		try {
			// Packets sent while disconnected are lost, not queued.
			if (outputStream == null) {
				logger
						.debug("No socket connection available, dropping packet");
				return;
			}

			// header: DLE STX, a zero byte, the main node, then DLE DLE STX
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			os.write(DLE);
			os.write(STX);
			os.write(0);
			// High byte first: node 0x0102 is written as 0x01 then 0x02.
			int node = nodeFilter.getMainNode();
			os.write((node >> 8) & 0xff);
			os.write((node) & 0xff);
			os.write(DLE);
			os.write(DLE);
			os.write(STX);

			os.write(pkt.getType() & 0xff);
			// A type equal to the DLE byte 0x10 is doubled.
			if ((pkt.getType() & 0xff) == DLE) {
				os.write(pkt.getType() & 0xff);
			}
			
			byte[] data = pkt.getContent();
			for (byte datum : data) {
				os.write(datum);
				// Each 0x10 content byte becomes four: {0x05, 0x10} goes out as 05 10 10 10 10.
				if (datum == DLE) {
					os.write(datum);
					os.write(datum);
					os.write(datum);
				}
			}

			// trailer: DLE DLE ETX, then DLE ETX
			os.write(DLE);
			os.write(DLE);
			os.write(ETX);

			os.write(DLE);
			os.write(ETX);

			// The whole frame goes out in one write; synchronized keeps concurrent send and
			// writeRaw frames from interleaving.
			outputStream.write(os.toByteArray());
			outputStream.flush();
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Writes the bytes without any framing and needs an open connection.
	 */
	synchronized void writeRaw(byte[] data) throws IOException {
		outputStream.write(data);
		outputStream.flush();
	}

	@Override
	public void disconnect() {
		logger.debug("Shutdown Socket connection");

		// The reader is interrupted before the streams it reads are closed.
		if (readerThread != null)
			readerThread.interrupt();

		connected = false;
		keepTrying = false;

		try {
			if (inputStream != null) {
				logger.debug("Closing socket instream");
				inputStream.close();
				inputStream = null;
			}

			if (outputStream != null) {
				logger.debug("Closing socket outstream");
				outputStream.close();
				outputStream = null;
			}

			if (socket != null) {
				logger.debug("Closing socket connection");
				socket.close();
				socket = null;
			}
		} catch (Throwable e) {
			logger.warn("Error while closing the socket");
		}
	}

	/**
	 * Callback method.
	 * 
	 * If the heartbeat timed out, disconnect from the current server, then
	 * spawn a new thread that reconnects.
	 */
	public void onHeartbeatTimeout() {
		logger.debug("Heartbeat timed out. Shutting down the current connection");
		// Disconnecting first closes the old socket before a new thread starts.
		disconnect();
		new Thread(new ReconnectTask()).start();
	}

	/**
	 * Not available for the socket connection.
	 */
	@Override
	public Operation getOperation() {
		return null;
	}

	/**
	 * Always false for the socket connection.
	 */
	@Override
	public boolean isEnabled() {
		return false;
	}

	@Override
	public void triggerGetMacAddress() {
		logger.debug("Socket.triggerGetMac()");
	}

	@Override
	public void triggerSetMacAddress(MacAddress address) {

	}

	@Override
	public boolean triggerReboot() {
		return false;
	}

	@Override
	public boolean triggerProgram(FirmwareImage image) {
		return false;
	}

	public boolean isConnected() {
		return connected;
	}

	/**
	 * Connects again after a heartbeat timeout.
	 */
	private class ReconnectTask implements Runnable {
		public void run() {
			connect();
		}
	}

	// rethrows any throwable without wrapping it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		// The cast to T is erased, so the original throwable propagates unchanged.
		throw (T) t;
	}
}
