package ishell;

import ishell.ColumnSorter.Column;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;

final class SizeColumnSortListener implements Listener {
	private Or32SymbolsPanel view;

	SizeColumnSortListener(Or32SymbolsPanel paramOr32View) {
		this.view = paramOr32View;
	}

	public final void handleEvent(Event paramEvent) {
		// 128 is SWT.UP and 1024 is SWT.DOWN. An ascending table flips to descending, and any
		// other state, including no direction yet, becomes ascending.
		boolean i = this.view.viewer.getTable().getSortDirection() == 128;
		Table localTable1 = this.view.viewer.getTable();
		int j;
		if (i)
			j = 1024;
		else
			j = 128;
		localTable1.setSortDirection(j);
		this.view.viewer.getTable().setSortColumn(this.view.sizeColumn);
		// The sorter must hold the new column before refresh, because refresh sorts the rows
		// again.
		this.view.sorter.column = Column.SIZE;
		this.view.viewer.refresh();
	}
}
