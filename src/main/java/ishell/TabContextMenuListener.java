/*
 * Opens a pop-up menu for the selected tab when that tab belongs to a plugin. The menu has one
 * item, Pause or Resume depending on whether the plugin is paused, and that item's listener
 * receives this object and reaches the tab owner through its owner field.
 */
package ishell;

import ishell.plugins.Plugin;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

final class TabContextMenuListener implements Listener
{
    final PluginTabs owner;
    
    TabContextMenuListener(PluginTabs owner)
    {
        this.owner = owner;
    }
    
    public final void handleEvent(Event event) 
    {
        // Uses the currently selected tab, not the tab under the pointer.
        CTabItem item = this.owner.tabFolder.getSelection();
        Plugin plugin = null;
        if ((plugin = this.owner.pluginsByTab.get(item)) != null)
        {
            Menu popup = new Menu(this.owner.tabFolder.getShell(), SWT.POP_UP);
            
            MenuItem itemToggle = new MenuItem(popup, SWT.NONE);
            
            if (plugin.isPaused())
            {
                itemToggle.setText("Resume");
                itemToggle.addSelectionListener(new ResumePluginListener(this));
            }
            else
            {
                itemToggle.setText("Pause");
                itemToggle.addSelectionListener(new PausePluginListener(this));
            }
            
            // Show it
            popup.setLocation(event.x, event.y);
            popup.setVisible(true);
            
            // popup.getShell() is the tab folder's shell the menu was made on, so this opens that
            // shell.
            popup.getShell().open();
        }
        else
        {
            this.owner.logger.debug("Not displaying context menu, not a plugin");
        }                
    }   
}
