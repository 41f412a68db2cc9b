/*
 * On each selection, copies the path field's current text into the dialog's binFilePath, so typed
 * text takes effect only then.
 */
package ishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

public final class BinFilePathListener extends SelectionAdapter
{
	private MainDialog owner;

	public BinFilePathListener(MainDialog owner)
	{
		this.owner = owner;
	}
		
	@Override
	public final void widgetSelected(SelectionEvent e)
	{
		this.owner.binFilePath = this.owner.pathField.getText();
	}
}
