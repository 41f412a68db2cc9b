/*
 * Scrolls the PlotController to half its points length; for example, 7 points give index 3.
 */
package ishell;

final class ScrollToMiddleTask implements Runnable {
	private PlotController panel;

	ScrollToMiddleTask(PlotController panel) {
		this.panel = panel;
	}

	public final void run() {
		panel.scrollTo(panel.points.length / 2);
	}
}
