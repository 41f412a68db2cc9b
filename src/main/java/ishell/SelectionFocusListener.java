/*
 * Copies sourceButton's selection state into the dialog's sourceSelected when the button loses
 * focus. Gaining focus does nothing, so the field lags until focus leaves.
 */
package ishell;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;

final class SelectionFocusListener implements FocusListener
{
	private MainDialog dialog;

	SelectionFocusListener(MainDialog dialog)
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
		this.dialog.sourceSelected = this.dialog.sourceButton.getSelection();
	}
}
