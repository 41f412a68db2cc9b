/*
 * Recomputes the panel's selection size whenever the table selection changes, by handing the new
 * selection to updateSelectionSize, which sums the selected symbol sizes.
 */
package ishell;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

final class SelectionSizeListener implements ISelectionChangedListener {
	private Or32SymbolsPanel view;

	SelectionSizeListener(Or32SymbolsPanel view) {
		this.view = view;
	}

	public final void selectionChanged(SelectionChangedEvent event) {
		// The viewer's selection is a StructuredSelection, which this cast relies on.
		StructuredSelection selection = (StructuredSelection) event
				.getSelection();
		this.view.updateSelectionSize(selection);
	}
}
