package ishell;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * When triggered, this listener runs the refresh task of its owner
 * 
 */
final class ActionRunListener implements Listener {
    /**
     * Owner of this listener
     */
    private FlashLoaderController owner;

    /**
     * Creates the listener for the given controller
     */
    ActionRunListener(FlashLoaderController parentController) {
        this.owner = parentController;
    }

    /**
     * Called when the associated action has been triggered
     */
    public final void handleEvent(Event event) {
        // The refresh task runs at once on the thread that delivered the event, which for SWT
        // events is the UI thread, and is not scheduled for later.
        owner.refreshTask.run();
    }
}
