package ishell;

import java.util.Iterator;

final class TotalSizeUpdater {
	private Or32SymbolsPanel view;

	TotalSizeUpdater(Or32SymbolsPanel paramOr32View) {
		this.view = paramOr32View;
	}

	/**
	 * The sizes are summed into a long, and an empty list shows 0. The label's parent and
	 * grandparent are both laid out again so that a longer number is not clipped.
	 */
	public final void updateTotal(SymbolContentProvider paramProvider) {
		long l = 0L;
		Iterator localIterator;
		for (localIterator = paramProvider.symbols.iterator(); localIterator
				.hasNext(); l += ((NamedValue) localIterator.next()).value)
			;
		this.view.totalSizeLabel.setText(String.valueOf(l));
		this.view.totalSizeLabel.getParent().layout();
		this.view.totalSizeLabel.getParent().getParent().layout();
	}
}
