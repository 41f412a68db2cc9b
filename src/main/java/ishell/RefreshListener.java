/*
 * Forwards each SWT event to refreshView of the DeviceTableView given at construction and ignores
 * the event's contents.
 */
package ishell;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class RefreshListener implements Listener
{    
    RefreshListener(DeviceTableView window)
    {
        this.window = window;
    }
    
    /**
     * Fordert eine Aktualisierung des Inhalts an.
     */
    public final void handleEvent(Event event)
    {
        window.refreshView();
    }
    
    private DeviceTableView window;
}
