/*
 * JFace action that removes the address typed in the dialog from its history list and combo, then
 * stores the updated history as the message_history property.
 */
package ishell;

import org.eclipse.jface.action.Action;

public final class ClearHistoryAction extends Action {

	private MacAddressDialog dialog;

	/**
	 * Create the action.
	 */
	protected ClearHistoryAction(MacAddressDialog dialog) {
		super();
		this.dialog = dialog;
	}

	public final void run() {
		String text = dialog.addressText.getText();
		text = dialog.normalize(text);
		// A null result from normalize skips the removal.
		if (text != null) {
			dialog.history.remove(text);
			dialog.historyCombo.remove(text);
			dialog.setMapProperty("message_history", dialog.history);
		}
		// Once the last entry is gone, the combo's text is blanked as well.
		if (dialog.historyCombo.getItemCount() == 0) {
			dialog.historyCombo.setText("");
		}
	}
}
