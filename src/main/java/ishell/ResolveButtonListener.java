/*
 * Passes a press of the Resolve symbols button to resolveSymbols on the owning panel, ignoring the
 * event's details.
 */
package ishell;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class ResolveButtonListener implements Listener {
	private Or32SymbolsPanel view;

	ResolveButtonListener(Or32SymbolsPanel view) {
		this.view = view;
	}

	public final void handleEvent(Event event) {
		this.view.resolveSymbols();
	}
}
