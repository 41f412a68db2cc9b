/*
 * Stores the title text in the dialog's lastTitle when the title field loses focus; gaining focus
 * does nothing.
 */
package ishell;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;

final class TitleFocusListener implements FocusListener
{
	private MainDialog dialog;

	TitleFocusListener(MainDialog dialog)
	{
		this.dialog = dialog;
	}
	
	@Override
	public final void focusGained(FocusEvent e)
	{
	}
	
	@Override
	public final void focusLost(FocusEvent e)
	{
		this.dialog.lastTitle = this.dialog.titleText.getText();
	}
}
