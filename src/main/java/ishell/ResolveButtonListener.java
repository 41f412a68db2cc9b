package ishell;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class ResolveButtonListener implements Listener {
	private Or32SymbolsPanel view;

	ResolveButtonListener(Or32SymbolsPanel paramOr32View) {
		this.view = paramOr32View;
	}

	/**
	 * Runs when the "Resolve symbols" button in Or32SymbolsPanel is selected.
	 */
	public final void handleEvent(Event paramEvent) {
		this.view.resolveSymbols();
	}
}
