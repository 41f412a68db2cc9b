package ishell;

import ishell.device.MacAddress;
import ishell.device.MessagePacket;
import ishell.device.Operation;
import ishell.device.iSenseDevice;
import ishell.util.Logging;
import ishell.util.Tools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.apache.log4j.Category;

import com.fazecast.jSerialComm.SerialPort;

/**
 * The link to a device on a serial port. Packets go out framed as DLE STX, type, payload, DLE ETX
 * (a DLE inside doubled); received bytes go to readStream, or to the boot loader operation while
 * one runs.
 */
public class SerialTransport extends iSenseDevice {

	private static Category logger = Logging.get(SerialTransport.class);

	private final String portName;

	private SerialPort port;

	private volatile boolean connected = false;

	/** The running boot loader operation, or null */
	private volatile BootLoaderThread operation;

	public SerialTransport(String portName) {
		this.portName = portName;
	}

	/**
	 * Opens the port and starts reading from it.
	 */
	public void connect() {
		port = SerialPort.getCommPort(portName);
		port.setComPortParameters(115200, 8, SerialPort.ONE_STOP_BIT, SerialPort.NO_PARITY);
		port.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING, 100, 0);
		if (!port.openPort()) {
			logger.error("Unable to open serial port " + portName);
			return;
		}
		connected = true;
		Thread reader = new Thread(new Runnable() {
			public void run() {
				readLoop();
			}
		}, "serial-reader");
		reader.setDaemon(true);
		reader.start();
		logger.info("Connected to serial port " + portName);
	}

	private void readLoop() {
		byte[] buffer = new byte[1024];
		while (connected) {
			int n = port.readBytes(buffer, buffer.length);
			if (n < 0) {
				if (connected) {
					logger.warn("Serial port " + portName + " closed");
				}
				connected = false;
			} else if (n > 0) {
				BootLoaderThread op = operation;
				if (op != null) {
					op.received(buffer, n);
				} else {
					readStream(new ByteArrayInputStream(buffer, 0, n));
				}
			}
		}
	}

	/**
	 * Writes the bytes unframed.
	 */
	synchronized void write(byte[] data) {
		port.writeBytes(data, data.length);
	}

	@Override
	public void send(MessagePacket packet) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(DLE);
		out.write(STX);
		escape(out, packet.getType());
		for (byte b : packet.getContent()) {
			escape(out, b);
		}
		out.write(DLE);
		out.write(ETX);
		write(out.toByteArray());
	}

	private static void escape(ByteArrayOutputStream out, int b) {
		if ((b & 0xff) == DLE) {
			out.write(DLE);
		}
		out.write(b);
	}

	/**
	 * Pulses reset (DTR); with programMode the program line (RTS) is held meanwhile, so the chip
	 * starts its boot loader. A port without modem lines (a pseudo-terminal) ignores them.
	 */
	void resetLines(boolean programMode) {
		boolean lines = (programMode ? port.setRTS() : port.clearRTS()) & port.setDTR();
		Tools.sleep(10);
		lines &= port.clearDTR();
		Tools.sleep(10);
		lines &= port.clearRTS();
		logger.info("Reset pulse on DTR" + (programMode ? " with RTS held (boot loader)" : "")
				+ (lines ? "" : "; the port has no modem lines"));
	}

	@Override
	public void disconnect() {
		connected = false;
		if (port != null) {
			port.closePort();
		}
	}

	@Override
	public boolean isConnected() {
		return connected;
	}

	@Override
	public Operation getOperation() {
		BootLoaderThread op = operation;
		return op == null ? Operation.NONE : op.getOperation();
	}

	private void start(BootLoaderThread thread) {
		operation = thread;
		thread.start();
	}

	@Override
	public void triggerGetMacAddress() {
		start(new ReadMacThread(this));
	}

	@Override
	public void triggerSetMacAddress(MacAddress address) {
		start(new WriteMacThread(this, address));
	}

	@Override
	public boolean triggerProgram(FirmwareImage image) {
		start(new ProgramThread(this, image));
		return true;
	}

	@Override
	public boolean triggerReboot() {
		resetLines(false);
		return true;
	}

	@Override
	public void cancelOperation(Operation op) {
		BootLoaderThread running = operation;
		if (running != null && running.getOperation() == op) {
			running.cancel();
		} else {
			super.cancelOperation(op);
		}
	}

	@Override
	public void operationCompleted(Operation op, Object result) {
		operation = null;
		super.operationCompleted(op, result);
	}

	@Override
	public String toString() {
		return "SerialTransport " + portName;
	}
}
