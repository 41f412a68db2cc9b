/*
 * Selection listener that redraws the given PlotController on a plain selection only.
 */
package ishell;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

final class ActivateOnSelectListener implements SelectionListener {
	private PlotController panel;

	ActivateOnSelectListener(PlotController panel) {
		this.panel = panel;
	}

	public final void widgetSelected(SelectionEvent e) {
		panel.redraw();
	}

	/**
	 * Default selection is ignored here, so it causes no redraw.
	 */
	public final void widgetDefaultSelected(SelectionEvent event) {
	}
}
