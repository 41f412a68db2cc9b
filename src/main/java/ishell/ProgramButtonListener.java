package ishell;

import ishell.device.Operation;
import ishell.device.iSenseDevice;
import ishell.FlashLoaderController.FlashViewMode;
import ishell.util.Settings;
import ishell.util.Settings.SettingsKey;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * When clicked, this listener triggers the action defined by the flash loader
 * button currently associated with this listener
 * 
 */
final class ProgramButtonListener implements Listener {
    /**
     * Owner of this listener
     */
    private FlashLoaderController owner;

    /**
     * Creates the listener for the given controller
     */
    ProgramButtonListener(FlashLoaderController parentController) {
        this.owner = parentController;
    }

    /**
     * Called when the assigned button has been clicked
     */
    public final void handleEvent(Event event) {
        // is flashing running or waiting?
        if (owner.viewMode == FlashViewMode.FLASH_RUNNING
                || owner.viewMode == FlashViewMode.FLASH_WAITING) {
            // yes, so cancel it
            FlashLoaderController.logger.debug("Cancelling flash loader");
            // The mode is not changed here.
            iSenseDevice.getISenseDevice().cancelOperation(
                    Operation.PROGRAM);
        } else if (owner.viewMode == FlashViewMode.COMPLETED) {
            // disable everything to avoid clicking
            owner.programButton.setEnabled(false);
            // All three buttons are disabled before triggering, so repeated clicks cannot start a
            // second operation. This method does not enable them again.
            owner.writeMacButton.setEnabled(false);
            owner.readMacButton.setEnabled(false);

            // load the default bin file
            String binFilePath = Settings.instance().get(
                    SettingsKey.bin_file);
            // trigger programming of the device
            try {
                // The image is loaded from the bin_file path stored in settings.
                FirmwareImage firmware = new FirmwareImage(binFilePath);
                if (iSenseDevice.getISenseDevice().triggerProgram(firmware)) {
                    // The mode moves to FLASH_WAITING only when the trigger returns true. On false
                    // or on an exception it stays COMPLETED.
                    owner.viewMode = FlashViewMode.FLASH_WAITING;
                    FlashLoaderController.logger.debug("Programming triggered: " + firmware);
                } else {
                    FlashLoaderController.logger
                            .warn("Unable to trigger programming (Reason unknown)");
                }
            } catch (Exception e) {
                FlashLoaderController.logger.debug("Failed to trigger programming mode: " + e, e);
                FlashLoaderController.report(Operation.PROGRAM, e);
            }
        }
        // This runs after every click, whichever branch was taken.
        owner.refreshView();
    }
}
