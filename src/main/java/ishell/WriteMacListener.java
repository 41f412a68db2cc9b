package ishell;

import ishell.device.MacAddress;
import ishell.device.Operation;
import ishell.device.iSenseDevice;
import ishell.FlashLoaderController.FlashViewMode;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Update the MAC in the iSense.
 *
 * Just gets the MAC from the view and triggers appropriate operation on the
 * device, or cancels a running write.
 */
final class WriteMacListener implements Listener {
  private FlashLoaderController view;

  /**
   * Listener
   * @param view Controller
   */
  WriteMacListener(FlashLoaderController view) {
    this.view = view;
  }

  @Override
  public void handleEvent(Event event) {
    // The same control toggles: while a write is waiting or running, an event cancels it instead
    // of starting another.
    if (view.viewMode == FlashViewMode.WRITE_RUNNING
        || view.viewMode == FlashViewMode.WRITE_WAITING) {
      // Operation already running, cancel
      iSenseDevice dev = iSenseDevice.getISenseDevice();
      // viewMode is not changed here; the view is updated when the operation reports its
      // completion.
      dev.cancelOperation(Operation.WRITE_MAC);
    } else {
      // The MAC is taken from the editor before anything is triggered on the device.
      MacAddress newMac = view.macEditor.readMacAddress();

      // Trigger set mac
      try {
        iSenseDevice dev = iSenseDevice.getISenseDevice();
        dev.triggerSetMacAddress(newMac);
        FlashLoaderController.logger.debug("Triggered setting the MAC address to " + newMac);
      } catch (Exception e) {
        // A trigger failure ends the write as failed, after the mode switch below.
        FlashLoaderController.logger.debug("Failed to trigger get MAC: " + e, e);
        FlashLoaderController.report(Operation.WRITE_MAC, e);
      }

      // The mode switches to WRITE_WAITING even when triggering threw; the report above then
      // completes it.
      view.viewMode = FlashViewMode.WRITE_WAITING;
      view.refreshView();
    }
  }
}
