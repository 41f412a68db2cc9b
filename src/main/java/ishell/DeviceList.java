package ishell;

import ishell.util.IconTheme;

import org.eclipse.jface.action.Action;

/**
 * Toolbar action for the device list
 */
public final class DeviceList extends Action {

	/**
	 * Create the action
	 */
	public DeviceList() {
		setText("Device List");
		setToolTipText("Device List");
		setImageDescriptor(IconTheme.lookupDescriptor("network-workgroup"));
	}

	public final void run() {
	}
}
