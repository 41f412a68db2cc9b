package ishell;

/**
 * Disconnects the owner's device in a separate thread, ignoring any error.
 */
final class DisconnectThread extends Thread {
	private StatusPollTask owner;
	DisconnectThread(StatusPollTask owner2) {
		this.owner = owner2;
	}

	@Override
	public final void run() {
		try {
			// Any throwable is dropped, so a failing disconnect ends the thread silently.
			owner.owner.disconnect();
		} catch (Throwable t) {
		}
	}
}
