package ishell;

/**
 * Redraws the owner's plot, ignoring any error.
 */
final class DisconnectThread extends Thread {
	private StatusPollTask owner;
	DisconnectThread(StatusPollTask owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		try {
			// Any throwable is dropped, so a failing redraw ends silently.
			owner.owner.redrawPlot();
		} catch (Throwable t) {
		}
	}
}
