/*
 * JFace action that empties the monitor's output text when run, showing an "edit-clear" icon, a
 * "Clear" label and a tooltip.
 */
package ishell;

import ishell.util.IconTheme;

import org.eclipse.jface.action.Action;

public final class ClearMonitorAction extends Action {
	private SerialMonitorPlugin monitor;

	public ClearMonitorAction(SerialMonitorPlugin monitor) {
		this.monitor = monitor;
		this.setImageDescriptor(IconTheme.lookupDescriptor("edit-clear"));
		this.setText("Clear");
		this.setToolTipText("Clear monitor window");
	}

	@Override
	public void run() {
		monitor.outputText.setText("");
	}
}
