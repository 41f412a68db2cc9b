/*
 * On every edit of the title, asks the dialog's history whether the title is valid and shows its
 * suggested title in either case. An invalid title turns the field red and disables both OK and
 * Send. A valid title restores the white background and enables both buttons.
 */
package ishell;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Color;

final class InputValidationListener implements ModifyListener
{
	private MainDialog dialog;

	InputValidationListener(MainDialog dialog)
	{
		this.dialog = dialog;
	}
	
	@Override
	public final void modifyText(ModifyEvent e)
	{
		if(!this.dialog.history.isValidTitle(this.dialog.titleText.getText()))
		{
			this.dialog.suggestionLabel.setText(this.dialog.history.suggestTitle());
			this.dialog.titleText.setBackground(new Color(this.dialog.titleText.getDisplay(), 255, 0, 0));
			this.dialog.okButton.setEnabled(false);
			this.dialog.sendButton.setEnabled(false);
		}
		else
		{
			this.dialog.suggestionLabel.setText(this.dialog.history.suggestTitle());
			this.dialog.titleText.setBackground(new Color(this.dialog.titleText.getDisplay(), 255, 255, 255));
			this.dialog.okButton.setEnabled(true);
			this.dialog.sendButton.setEnabled(true);
		}
	}
}
