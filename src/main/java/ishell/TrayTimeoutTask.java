package ishell;

/**
 * Takes the warning balloon and its tray icon away.
 */
final class TrayTimeoutTask implements Runnable {

	private final TrayWarningNotifier notifier;

	TrayTimeoutTask(TrayWarningNotifier notifier) {
		this.notifier = notifier;
	}

	public void run() {
		if (notifier.tooltip != null) {
			notifier.tooltip.dispose();
			notifier.tooltip = null;
		}
		if (notifier.trayItem != null) {
			notifier.trayItem.dispose();
			notifier.trayItem = null;
		}
	}
}
