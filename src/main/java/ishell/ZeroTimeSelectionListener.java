/*
 * On selection, clears the dialog's running field and calls setRunning(false), without calling
 * updateTime. Default selection is ignored.
 */
package ishell;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

final class ZeroTimeSelectionListener implements SelectionListener
{
	private MainDialog dialog;

	ZeroTimeSelectionListener(MainDialog dialog)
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
		this.dialog.running = false;
		this.dialog.setRunning(false);
	}
}
