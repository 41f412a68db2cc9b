package ishell;

import ishell.util.IconTheme;

import org.eclipse.jface.action.Action;

/**
 * Toolbar action for the plot configuration
 */
public final class PlotConfig extends Action {

	/**
	 * Create the action
	 */
	public PlotConfig() {
		setText("Plot Config");
		setToolTipText("Plot Configuration");
		setImageDescriptor(IconTheme.lookupDescriptor("preferences-system"));
	}

	public final void run() {
	}
}
