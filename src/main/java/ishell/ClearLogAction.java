/*
 * Toolbar action that empties the log view's text widget when run, shown with the edit-clear theme
 * icon, the label "Clear" and a tooltip.
 */
package ishell;

import ishell.util.IconTheme;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * clear log action. clears the log window.
 * 
 */
public final class ClearLogAction extends Action {
	private TruckPanel logView;
	public ClearLogAction(TruckPanel logView) {
		super();
		this.logView = logView;
		ImageDescriptor icon = IconTheme.lookupDescriptor("edit-clear");
		setImageDescriptor(icon);
		setText("Clear");
		setToolTipText("Clear log window");
	}
	public final void run() {
		logView.logText.setText("");
	}
}
