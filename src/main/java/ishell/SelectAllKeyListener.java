/*
 * Makes Ctrl+A in the symbol table select every row and refresh the selection size label.
 */
package ishell;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;

final class SelectAllKeyListener implements KeyListener {
	private Or32SymbolsPanel view;

	SelectAllKeyListener(Or32SymbolsPanel view) {
		this.view = view;
	}

	/**
	 * stateMask must equal SWT.CTRL exactly, so Ctrl+Shift+A is ignored; the key is compared with
	 * a lowercase 'a'.
	 */
	public final void keyPressed(KeyEvent event) {
		// selectAll sends no selection event, so the size label is updated here.
		if ((event.stateMask == SWT.CTRL)
				&& (event.keyCode == 'a')) {
			this.view.viewer.getTable().selectAll();
			this.view.updateSelectionSize((StructuredSelection) this.view.viewer
					.getSelection());
		}
	}

	public final void keyReleased(KeyEvent event) {
	}
}
