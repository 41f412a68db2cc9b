/*
 * Shows a MAC read progress percentage on the flash loader view. On a positive value while the
 * view is still waiting, it switches the view to running and starts the read.
 */
package ishell;

import ishell.FlashLoaderController.FlashViewMode;

final class MacReadProgressUpdater implements Runnable {
    private int progress;
    private FlashLoaderController view;
  
    MacReadProgressUpdater(FlashLoaderController v, int progress) {
        view = v;
        this.progress = progress;
    }
  
    @Override
    public final void run() { 
        if(progress > 0 && view.viewMode == FlashViewMode.READ_WAITING) {
            view.viewMode = FlashViewMode.READ_RUNNING;
            view.startRead();
        }
        view.readMacProgress.setSelection(progress);
        String msg = String.format("MAC read progress: %d%%", progress);
        view.messageArea.setMessage(msg);
    }
}
