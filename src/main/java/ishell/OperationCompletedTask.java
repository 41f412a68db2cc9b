/*
 * Applies the outcome of a finished READ_MAC, WRITE_MAC or PROGRAM operation to the flash loader
 * controller: it switches the view to COMPLETED, refreshes it, then branches on the type of the
 * result. A success type updates the status text and logs at info level, an Exception is logged as
 * a warning and passed to the tray notifier, and any other result, null included, counts as a
 * failure of unknown reason, with a new Exception sent to the notifier. Any other operation value
 * leaves the view untouched.
 */
package ishell;

import ishell.device.MacAddress;
import ishell.device.Operation;
import ishell.FlashLoaderController.FlashViewMode;

/**
 * Used for providing feedback from MAC read/write and flash program operations
 * <p/>
 * Sets the view mode and new status text
 */
final class OperationCompletedTask implements Runnable {

  private FlashLoaderController view;
  /**
   * Untyped so that one field can carry either the success value or the failure; run tells them
   * apart with instanceof.
   */
  private Object result;
  private Operation operation;

  /**
   * @param view   FlashLoaderController
   * @param type   Operation type
   * @param result Operation results
   */
  OperationCompletedTask(FlashLoaderController view, Operation type, Object result) {
    this.view = view;
    this.operation = type;
    this.result = result;
  }

  @Override
  public final void run() {
    // If read operation, update current MAC on view
    if (operation == Operation.READ_MAC) {
      // The mode is set before the result is checked, so the view leaves its running state on
      // success and failure alike.
      view.viewMode = FlashViewMode.COMPLETED;
      view.refreshView();

      if (result instanceof MacAddress) {
        MacAddress newMac = (MacAddress) result;
        // Only a successful read writes into the MAC editor; a failed read keeps its previous
        // contents.
        view.macEditor.setMacAddress(newMac);

        // New MAC
        FlashLoaderController.logger.info("Mac address read OK, mac: " + newMac);
        view.messageArea.setMessage("MAC read done.");
      } else if (result instanceof Exception) {
        // Failed, log that
        Exception e = (Exception) result;
        FlashLoaderController.logger.warn("Mac address read failed, exception: " + e, e);
        view.messageArea.setMessage("MAC read failed.");

        TrayWarningNotifier.getInstance().reportError(e);
      } else {
        // Failed but without exception, log that
        view.messageArea.setMessage("MAC read failed.");
        FlashLoaderController.logger.debug("Mac address read failed for an unknown reason");

        // An Exception is created here so the notifier receives one even when no cause was given.
        TrayWarningNotifier.getInstance().reportError(
          new Exception("MAC read failed (Unknown reason)"));
      }
    } else if (operation == Operation.WRITE_MAC) {
      view.viewMode = FlashViewMode.COMPLETED;
      view.refreshView();

      // Unlike a read, a successful write leaves the MAC editor as it is.
      if (result instanceof MacAddress) {
        // Completed
        MacAddress newMac = (MacAddress) result;
        FlashLoaderController.logger.info("Mac address write OK, mac: " + newMac);
        view.messageArea.setMessage("MAC write done.");
      } else if (result instanceof Exception) {
        // Failed, log that
        Exception e = (Exception) result;
        FlashLoaderController.logger.warn("Mac address write failed, exception: " + e, e);
        view.messageArea.setMessage("MAC write failed.");

        TrayWarningNotifier.getInstance().reportError(e);
      } else {
        view.messageArea.setMessage("MAC write failed.");
        FlashLoaderController.logger.debug("Mac address write failed for an unknown reason");

        TrayWarningNotifier.getInstance().reportError(
          new Exception("MAC write failed (Unknown reason)")
        );
      }
    } else if (operation == Operation.PROGRAM) {
      view.viewMode = FlashViewMode.COMPLETED;
      view.refreshView();

      // Here the result is the programmed FirmwareImage, and its string form is logged.
      if (result instanceof FirmwareImage) {
        // OK
        FirmwareImage program = (FirmwareImage) result;
        FlashLoaderController.logger.info("Flash program ok. Program: " + program);
        view.messageArea.setMessage("Flash done.");
      } else if (result instanceof Exception) {
        // Program load failed, log
        Exception e = (Exception) result;
        FlashLoaderController.logger.warn("Flash program failed, exception: " + e, e);
        view.messageArea.setMessage("Flash failed.");
        TrayWarningNotifier.getInstance().reportError(e);
      } else {
        FlashLoaderController.logger.debug("Flash program failed for an unknown reason");
        view.messageArea.setMessage("Flash failed.");

        TrayWarningNotifier.getInstance().reportError(
          new Exception("Flash failed (Unknown reason)")
        );
      }
    }
  }
}
