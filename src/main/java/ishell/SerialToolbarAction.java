package ishell;

import ishell.device.iSenseDevice;
import ishell.util.IconTheme;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;

/**
 * Toolbar toggle that connects to the gateway at server_addr:socket_port and disconnects again.
 * Connecting runs off the display thread, because it waits until the gateway answers.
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
			final SocketTransport transport = SocketTransport.create();
			iSenseDevice.setISenseDevice(transport);
			monitor.writeLine("Connecting...");
			new Thread(new Runnable() {
				public void run() {
					transport.connect();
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
