/*
 * Selection listener that calls updateView on the given PlotController for both plain and default
 * selection events.
 */
package ishell;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

final class RefreshViewListener implements SelectionListener {
	private PlotController panel;

	RefreshViewListener(PlotController panel) {
		this.panel = panel;
	}

	public final void widgetDefaultSelected(SelectionEvent e) {
		panel.updateView();
	}

	public final void widgetSelected(SelectionEvent e) {
		panel.updateView();
	}
}
