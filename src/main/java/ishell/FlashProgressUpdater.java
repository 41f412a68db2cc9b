package ishell;

import ishell.FlashLoaderController.FlashViewMode;

/**
 * updates flash progress.
 */
final class FlashProgressUpdater implements Runnable {
	private FlashLoaderController loader;
	private int progress;

	/**
	 * constructor
	 * @param l loader
	 * @param prog progress
	 */
	FlashProgressUpdater(FlashLoaderController l, int prog) {
		loader = l;
		progress = prog;
	}

	/**
	 * updates flash progress in view
	 */
	public final void run() {
		if (progress > 0 && loader.viewMode == FlashViewMode.FLASH_WAITING) {
			loader.viewMode = FlashViewMode.FLASH_RUNNING; 
			loader.onRunning();
		}
		loader.flashProgress.setSelection(progress);

		String msg = String.format("Flash progress: %d%%", progress);
		loader.messageArea.setMessage(msg);
	}
}
