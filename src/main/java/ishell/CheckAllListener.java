package ishell;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

/**
 * Checks every row, then lets the view update its selection.
 */
final class CheckAllListener implements Listener
{    
    CheckAllListener(DeviceTableView view)
    {
        DTV = view;
    }
    
    public final void handleEvent(Event event)
    {
        for (TableItem i : DTV.tableViewer.getTable().getItems())
        {
            i.setChecked(true);
        }
        // The view reads the new check marks from here.
        DTV.refreshSelection();
    }

    private DeviceTableView DTV;
}
