package ishell;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Starts the task of the owning controller when the event occurs
 * 
 */
final class StartTaskListener implements Listener {
	/**
	 * Containing controller
	 */
	private MessageHistory owner;

	/**
	 * Listener attached to the start button of the owner
	 */
	StartTaskListener(MessageHistory parentController) {
		this.owner = parentController;
	}

	public final void handleEvent(Event event) {
		// Each event creates a new task, which runs synchronously on the event thread rather than
		// on a separate thread.
		StartTask startTask = new StartTask(owner);

		// set up the new task and run it
		startTask.run();
	}
}
