/*
 * Runnable that calls refresh(true) on the PlotController given at construction.
 */
package ishell;

final class ShowPlotRunnable implements Runnable {
	private PlotController target;

	ShowPlotRunnable(PlotController target){
		this.target = target;
	}
	
	@Override
	public final void run(){
		this.target.refresh(true);
	}
}
