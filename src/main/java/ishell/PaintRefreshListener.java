/*
 * Paint listener that asks the given PlotController to redraw on each paint event.
 */
package ishell;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;

final class PaintRefreshListener implements PaintListener {
	private PlotController panel;

	PaintRefreshListener(PlotController panel) {
		this.panel = panel;
	}

	public final void paintControl(PaintEvent e) {
		panel.redraw();
	}
}
