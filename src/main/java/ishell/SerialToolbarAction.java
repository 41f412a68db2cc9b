package ishell;

import ishell.device.iSenseDevice;
import ishell.util.IconTheme;
import ishell.util.Settings;
import ishell.util.Settings.SettingsKey;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;

/**
 * Toolbar toggle that connects to the serial port named by serial_port, or when none is set to the
 * gateway at server_addr:socket_port, and disconnects again. Connecting runs off the display
 * thread, because it waits until the gateway answers.
 */
final class SerialToolbarAction extends Action {

	private final SerialMonitorPlugin monitor;

	SerialToolbarAction(SerialMonitorPlugin monitor) {
		super("Connect", IAction.AS_CHECK_BOX);
		this.monitor = monitor;
		setToolTipText("Connect to the device / disconnect");
		setImageDescriptor(IconTheme.lookupDescriptor("network-wireless"));
	}

	@Override
	public void run() {
		iSenseDevice.getISenseDevice().disconnect();
		if (isChecked()) {
			String portName = Settings.instance().get(SettingsKey.serial_port);
			final iSenseDevice transport;
			final Runnable connect;
			if (portName.isEmpty()) {
				SocketTransport socket = SocketTransport.create();
				transport = socket;
				connect = socket::connect;
			} else {
				SerialTransport serial = new SerialTransport(portName);
				transport = serial;
				connect = serial::connect;
			}
			iSenseDevice.setISenseDevice(transport);
			monitor.writeLine("Connecting...");
			new Thread(new Runnable() {
				public void run() {
					connect.run();
					if (transport.isConnected()) {
						monitor.writeLine("Connected");
					}
				}
			}, "connect").start();
		} else {
			iSenseDevice.setISenseDevice(new NullDevice());
			monitor.writeLine("Disconnected");
		}
	}
}
