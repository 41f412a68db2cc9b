/*
 * On selection, resets the owning dialog through the static MainDialog.reset and then closes the
 * shared static window.
 */
package ishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class CloseWindowListener extends SelectionAdapter
{
	private MainDialog owner;

	CloseWindowListener(MainDialog owner){
		this.owner = owner;
	}
	
	public final void widgetSelected(SelectionEvent e){
		MainDialog.reset(this.owner);
		MainDialog.window.close();
	}
}
