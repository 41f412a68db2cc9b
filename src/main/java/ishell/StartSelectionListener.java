/*
 * On selection, marks the dialog as running, first by its running field and then through
 * setRunning(true), and then calls updateTime. Default selection is ignored.
 */
package ishell;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

final class StartSelectionListener implements SelectionListener
{
	private MainDialog dialog;

	StartSelectionListener(MainDialog dialog)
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
		this.dialog.running = true;
		this.dialog.setRunning(true);
		this.dialog.updateTime();
	}
}
