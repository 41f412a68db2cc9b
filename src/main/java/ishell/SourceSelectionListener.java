/*
 * On selection, copies the autoTitle checkbox state into the dialog and passes it to the history's
 * setAutoTitle. Default selection is ignored.
 */
package ishell;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

final class SourceSelectionListener implements SelectionListener
{
	private MainDialog dialog;

	SourceSelectionListener(MainDialog dialog)
	{
		this.dialog = dialog;
	}
	
	@Override
	public final void widgetDefaultSelected(SelectionEvent e)
	{
	}
	
	@Override
	public final void widgetSelected(SelectionEvent e)
	{
		this.dialog.autoTitle = this.dialog.autoTitleCheck.getSelection();
		this.dialog.history.setAutoTitle(this.dialog.autoTitle);
	}
}
