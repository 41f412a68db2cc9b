package ishell;

import ishell.device.Operation;
import ishell.device.iSenseDevice;
import ishell.FlashLoaderController.FlashViewMode;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * When clicked, this listener triggers the action defined by the flash loader
 * button currently associated with this listener
 * 
 */
final class MacReadButtonListener implements Listener {
    /**
     * Owner of this listener
     */
    private FlashLoaderController owner;

    /**
     * Creates the listener for the given controller
     */
    MacReadButtonListener(FlashLoaderController parentController) {
        this.owner = parentController;
    }

    /**
     * Called when the assigned button has been clicked
     */
    public final void handleEvent(Event event) {
        // is a MAC read running?
        if (owner.viewMode != FlashViewMode.READ_RUNNING
                && owner.viewMode != FlashViewMode.READ_WAITING) {
            // no, so start it
            try {
                iSenseDevice.getISenseDevice().triggerGetMacAddress();
                FlashLoaderController.logger.debug("Triggered getting the MAC address");
            } catch (Exception e) {
                // A failed trigger ends the read as failed, after the mode switch below.
                FlashLoaderController.logger.debug("Failed to trigger get MAC: " + e, e);
                FlashLoaderController.report(Operation.READ_MAC, e);
            }
            // The mode moves to READ_WAITING even when the trigger threw, and the view is then
            // refreshed to show it; the report above then completes it.
            owner.viewMode = FlashViewMode.READ_WAITING;
            owner.refreshView();
        } else {
            // The cancel path leaves the mode and the view unchanged here.
            iSenseDevice.getISenseDevice().cancelOperation(
                    Operation.READ_MAC);
        }
    }
}
