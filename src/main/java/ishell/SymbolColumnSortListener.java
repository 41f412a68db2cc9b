package ishell;

import ishell.ColumnSorter.Column;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;

final class SymbolColumnSortListener implements Listener {
	private Or32SymbolsPanel view;

	SymbolColumnSortListener(Or32SymbolsPanel paramOr32View) {
		this.view = paramOr32View;
	}

	public final void handleEvent(Event paramEvent) {
		// This is the same toggle as the size column. The direction flips whatever column was
		// sorted before, so switching columns may start descending.
		boolean i = this.view.viewer.getTable().getSortDirection() == 128;
		Table localTable1 = this.view.viewer.getTable();
		int j;
		if (i)
			j = 1024;
		else
			j = 128;
		localTable1.setSortDirection(j);
		this.view.viewer.getTable().setSortColumn(this.view.symbolColumn);
		// Set the sorter's column before refresh so the rows are sorted by symbol.
		this.view.sorter.column = Column.SYMBOL;
		this.view.viewer.refresh();
	}
}
