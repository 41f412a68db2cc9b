/*
 * Forwards every selection change reported by a JFace viewer to refreshSelection of the
 * DeviceTableView, the same call the check-all and uncheck-all listeners make.
 */
package ishell;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

final class SelectionRefreshListener implements ISelectionChangedListener
{
     
    SelectionRefreshListener(DeviceTableView view)
    {
        this.view = view;
    }
    
    /**
     * Aktualisiert die Selektion
     */
    public final void selectionChanged(SelectionChangedEvent event)
    {
        view.refreshSelection();
    }
    
    private DeviceTableView view;
}
