/*
 * Resumes the plugin mapped to the selected tab in the owner's pluginsByTab and logs its state
 * first. The selected tab must have a mapped plugin, because the log line dereferences it.
 */
package ishell;

import ishell.plugins.Plugin;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Resumes paused plugins
 */
final class ResumePluginListener extends SelectionAdapter
{
	private TabContextMenuListener tabs;

	ResumePluginListener(TabContextMenuListener tabs)
	{
		this.tabs = tabs;
	}
	
	public final void widgetSelected(SelectionEvent e)
	{
		CTabItem tab = this.tabs.owner.tabFolder.getSelection();
		Plugin plugin = this.tabs.owner.pluginsByTab.get(tab);
		
		this.tabs.owner.logger.debug("Resuming plugin: " + plugin + ", current state: paused=" + plugin.isPaused());

		plugin.resume();
	}
}
