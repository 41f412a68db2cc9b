package ishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A click on the warning balloon takes it away.
 */
final class TrayClickListener extends SelectionAdapter {

	private final TrayWarningNotifier notifier;

	TrayClickListener(TrayWarningNotifier notifier) {
		this.notifier = notifier;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		new TrayTimeoutTask(notifier).run();
	}
}
