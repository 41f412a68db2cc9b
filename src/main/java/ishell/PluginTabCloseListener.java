/*
 * Decides whether a plugin tab may close. The tab closes only when a plugin is mapped to it and
 * PluginManager.deactivatePlugin returns true, so tabs with no plugin mapped never close. The
 * other folder events are ignored.
 */
package ishell;

import ishell.plugins.Plugin;

import org.eclipse.swt.custom.CTabFolder2Listener;
import org.eclipse.swt.custom.CTabFolderEvent;

final class PluginTabCloseListener implements CTabFolder2Listener 
{
    private PluginTabs owner = null;
    
    PluginTabCloseListener(PluginTabs owner)
    {
        this.owner = owner;
    }
    
    public final void close(CTabFolderEvent event) 
    {
        Plugin plugin = null;
        if ((plugin = this.owner.pluginsByTab.get(event.item)) != null)
        {
        	event.doit = this.owner.pluginManager.deactivatePlugin(plugin);
        }
        else
        {
            event.doit = false;
        }
        return;
    }

    public final void maximize(CTabFolderEvent event) { } 
    public final void minimize(CTabFolderEvent event) { }

    public final void showList(CTabFolderEvent event) { }
    
    public final void restore(CTabFolderEvent event) { }
}
