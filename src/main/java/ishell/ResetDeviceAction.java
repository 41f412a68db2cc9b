package ishell;

import ishell.device.iSenseDevice;
import ishell.util.IconTheme;

import org.eclipse.jface.action.Action;

/**
 * Action to reset the device connected to the serial bus
 * 
 */
public final class ResetDeviceAction extends Action {
    /**
     * constructor, basic setup of UI
     */
    public ResetDeviceAction() {
        // configure the UI elements
        setImageDescriptor(IconTheme.lookupDescriptor("view-refresh"));
        setText("Reset device");
        setToolTipText("Reboots the device connected to the serial bus");
    }

    /**
     * Runs the action itself
     */
    @Override
    public final void run() {
        // Any failure to reboot is only logged as a warning, so running the action never throws to
        // the caller.
        try {
            iSenseDevice.getISenseDevice().triggerReboot();
        } catch (Exception e) {
            SerialMonitorPlugin.log.warn("Failed to reset device:" + e, e);
        }
    }
}
