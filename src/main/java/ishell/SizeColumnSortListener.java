/*
 * Handles clicks on the Size column header. It toggles the table's sort direction, marks Size as
 * the sort column and sets the sorter to compare by size, then refreshes so the rows are
 * reordered.
 */
package ishell;

import ishell.ColumnSorter.Column;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;

final class SizeColumnSortListener implements Listener {
	private Or32SymbolsPanel view;

	SizeColumnSortListener(Or32SymbolsPanel view) {
		this.view = view;
	}

	public final void handleEvent(Event event) {
		// An ascending table flips to descending, and any other state, including no direction
		// yet, becomes ascending.
		boolean up = this.view.viewer.getTable().getSortDirection() == SWT.UP;
		Table table = this.view.viewer.getTable();
		int direction;
		if (up)
			direction = SWT.DOWN;
		else
			direction = SWT.UP;
		// The direction belongs to the table, not to the column, so clicking Size after sorting
		// Symbol ascending starts Size descending.
		table.setSortDirection(direction);
		this.view.viewer.getTable().setSortColumn(this.view.sizeColumn);
		this.view.sorter.column = Column.SIZE;
		this.view.viewer.refresh();
	}
}
