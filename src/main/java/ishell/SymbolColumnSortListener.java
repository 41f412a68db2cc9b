/*
 * Handles clicks on the Symbol column header by toggling the table's sort direction, marking
 * Symbol as the sort column, switching the sorter to names and refreshing.
 */
package ishell;

import ishell.ColumnSorter.Column;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;

final class SymbolColumnSortListener implements Listener {
	private Or32SymbolsPanel view;

	SymbolColumnSortListener(Or32SymbolsPanel view) {
		this.view = view;
	}

	public final void handleEvent(Event event) {
		// Ascending flips to descending, and any other state becomes ascending; the direction is
		// shared with the Size column.
		boolean up = this.view.viewer.getTable().getSortDirection() == SWT.UP;
		Table table = this.view.viewer.getTable();
		int direction;
		if (up)
			direction = SWT.DOWN;
		else
			direction = SWT.UP;
		table.setSortDirection(direction);
		this.view.viewer.getTable().setSortColumn(this.view.symbolColumn);
		// The sorter's column must be set before refresh, which reorders the rows with it.
		this.view.sorter.column = Column.SYMBOL;
		this.view.viewer.refresh();
	}
}
