package ishell;

import ishell.util.IconTheme;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;

/**
 * Toolbar toggle that starts and stops logging the serial monitor to a file.
 */
final class SaveLogAction extends Action {

	private final SerialMonitorPlugin monitor;

	SaveLogAction(SerialMonitorPlugin monitor) {
		super("Save log", IAction.AS_CHECK_BOX);
		this.monitor = monitor;
		setToolTipText("Write the following lines to a file");
		setImageDescriptor(IconTheme.lookupDescriptor("document-save-as"));
	}

	@Override
	public void run() {
		// A cancelled start leaves the toggle off again.
		if (!monitor.toggleLogging(isChecked())) {
			setChecked(!isChecked());
		}
	}
}
