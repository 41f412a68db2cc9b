/*
 * Pauses the plugin mapped to the selected tab in the owner's pluginsByTab and logs its state
 * first. The selected tab must have a mapped plugin, because the log line dereferences it.
 */
package ishell;

import ishell.plugins.Plugin;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Pauses running plugins
 */
final class PausePluginListener extends SelectionAdapter
{
	private TabContextMenuListener tabs;

	PausePluginListener(TabContextMenuListener tabs)
	{
		this.tabs = tabs;
	}
	
	public final void widgetSelected(SelectionEvent e)
	{
		CTabItem tab = this.tabs.owner.tabFolder.getSelection();
		Plugin plugin = this.tabs.owner.pluginsByTab.get(tab);
		
		this.tabs.owner.logger.debug("Pausing plugin: " + plugin + ", current state: paused=" + plugin.isPaused());

		plugin.pause();
	}

}
