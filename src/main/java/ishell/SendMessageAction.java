package ishell;

import ishell.util.IconTheme;

import org.eclipse.jface.action.Action;

/**
 * Opens the Send message dialog, or brings the open one to the front.
 */
final class SendMessageAction extends Action {

	private final SerialMonitorPlugin monitor;

	/** Made on the first run; keeps the message history while the monitor is active */
	private MainDialog dialog;

	SendMessageAction(SerialMonitorPlugin monitor) {
		super("Send message");
		this.monitor = monitor;
		setToolTipText("Send a message to the node");
		setImageDescriptor(IconTheme.lookupDescriptor("mail-send"));
	}

	@Override
	public void run() {
		if (MainDialog.window != null) {
			MainDialog.window.getShell().setActive();
			return;
		}
		if (dialog == null) {
			dialog = new MainDialog(monitor.outputText.getShell(), monitor);
		}
		dialog.open();
	}
}
