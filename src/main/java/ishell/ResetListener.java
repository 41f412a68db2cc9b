/*
 * SWT listener that resets the device held by the given PlotterWindowThread on every event it
 * receives.
 */
package ishell;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class ResetListener implements Listener {
	private PlotterWindowThread panel;
	ResetListener(PlotterWindowThread panel) {
		this.panel = panel;
	}
	public final void handleEvent(Event event) {
		panel.device.reset();
	}
}
