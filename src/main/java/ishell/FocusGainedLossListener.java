/*
 * Copies inputText into the dialog's inputValue only when the field loses focus; gaining focus
 * does nothing.
 */
package ishell;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;

final class FocusGainedLossListener implements FocusListener
{
	private MainDialog dialog;

	FocusGainedLossListener(MainDialog dialog)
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
		this.dialog.inputValue = this.dialog.inputText.getText();
	}		
}
