/*
 * Ticks the checkbox of every row in the view's table viewer, then calls refreshSelection on the
 * view once, after the last row is checked.
 */
package ishell;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class CheckAllListener implements Listener
{    
    CheckAllListener(DeviceTableView view)
    {
        this.view = view;
    }
    
    public final void handleEvent(Event event)
    {
        for (TableItem i : view.tableViewer.getTable().getItems())
        {
            i.setChecked(true);
        }
        view.refreshSelection();
    }

    private DeviceTableView view;
}
