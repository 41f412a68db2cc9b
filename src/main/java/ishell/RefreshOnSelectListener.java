/*
 * Selection listener that calls refresh on the given PlotController for both plain and default
 * selection events.
 */
package ishell;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

final class RefreshOnSelectListener implements SelectionListener {
	private PlotController panel;

	RefreshOnSelectListener(PlotController panel) {
		this.panel = panel;
	}

	public final void widgetDefaultSelected(SelectionEvent e) {
		panel.refresh();
	}

	public final void widgetSelected(SelectionEvent e) {
		panel.refresh();
	}
}
