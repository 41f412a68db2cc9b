package ishell;

import ishell.FlashLoaderController.FlashViewMode;

/**
 * updates the MAC write progress.
 */
final class MacWriteProgressUpdater implements Runnable {
	private FlashLoaderController loader;
	private int progress;

	/**
	 * constructor
	 * @param l loader
	 * @param prog progress
	 */
	MacWriteProgressUpdater(FlashLoaderController l, int prog) {
		loader = l;
		progress = prog;
	}

	/**
	 * updates MAC write progress in loader view
	 */
	public final void run() {
		if (progress > 0 && loader.viewMode == FlashViewMode.WRITE_WAITING) {
			loader.viewMode = FlashViewMode.WRITE_RUNNING; 
			loader.onRunning();
		}
		loader.writeMacProgress.setSelection(progress);
		
		String msg = String.format("MAC write progress: %d%%", progress);
		loader.messageArea.setMessage(msg);

	}
}
