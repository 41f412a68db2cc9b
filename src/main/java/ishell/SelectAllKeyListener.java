package ishell;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;

final class SelectAllKeyListener implements KeyListener {
	private Or32SymbolsPanel view;

	SelectAllKeyListener(Or32SymbolsPanel paramOr32View) {
		this.view = paramOr32View;
	}

	public final void keyPressed(KeyEvent paramKeyEvent) {
		// 262144 is SWT.CTRL and 97 is 'a', so this fires on Ctrl+A with no other modifier.
		// selectAll sends no selection event, so the size label is updated here.
		if ((paramKeyEvent.stateMask == 262144)
				&& (paramKeyEvent.keyCode == 97)) {
			this.view.viewer.getTable().selectAll();
			this.view.updateSelectionSize((StructuredSelection) this.view.viewer
					.getSelection());
		}
	}

	public final void keyReleased(KeyEvent paramKeyEvent) {
	}
}
