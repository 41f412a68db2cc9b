/*
 * Runnable that calls refresh(true) on the PlotController given at construction.
 */
package ishell;

final class RefreshPlotRunnable implements Runnable {
	private PlotController target;

	RefreshPlotRunnable(PlotController target) {
		this.target = target;
	}

	@Override
	public final void run() {
		this.target.refresh(true);
	}
}
