/*
 * Selection listener that asks the given PlotController to redraw on both plain and default
 * selection events.
 */
package ishell;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

final class ActivateOnDefaultListener implements SelectionListener {
	private PlotController panel;

	ActivateOnDefaultListener(PlotController panel) {
		this.panel = panel;
	}

	public final void widgetDefaultSelected(SelectionEvent e) {
		panel.redraw();
	}

	public final void widgetSelected(SelectionEvent e) {
		panel.redraw();
	}
}
