package ishell;

import java.util.Iterator;

/**
 * Sums the value of every symbol in the provider into the total size label, so an empty list shows
 * 0, then lays out two levels of parents so that wider text fits.
 */
final class TotalSizeUpdater {
	private Or32SymbolsPanel view;

	TotalSizeUpdater(Or32SymbolsPanel view) {
		this.view = view;
	}

	public final void updateTotal(SymbolContentProvider provider) {
		long total = 0L;
		Iterator it;
		for (it = provider.symbols.iterator(); it
				.hasNext(); total += ((NamedValue) it.next()).value)
			;
		this.view.totalSizeLabel.setText(String.valueOf(total));
		this.view.totalSizeLabel.getParent().layout();
		this.view.totalSizeLabel.getParent().getParent().layout();
	}
}
