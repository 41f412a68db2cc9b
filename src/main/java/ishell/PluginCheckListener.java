package ishell;

import ishell.plugins.Plugin;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

/**
 * Plugin checkbox event handler.
 *
 * Either activates associated plugin to work with, or deactivates it. This new
 * state is then stored into persistent storage.
 */
final class PluginCheckListener implements Listener {
  /**
   * Reference to the owning PluginListPanel.
   */
  private PluginListPanel owner;

  /**
   * Listener constructor.
   * @param owner owner class
   */
  PluginCheckListener(PluginListPanel owner) {
    this.owner = owner;
  }

  @Override
  /**
   * Event handler.
   * @param event SWT event
   */
  public final void handleEvent(Event event) {
    // Only checkbox toggles are handled; plain row selection events are ignored.
    if (event.detail == SWT.CHECK) {
      // Behave differently on each of the check states
      TableItem t = (TableItem) event.item;
      // Each table item must carry its Plugin under the "plugin" data key.
      Plugin plugin = (Plugin) t.getData("plugin");
      if (t.getChecked()) {
        // Check -- activate plugin
        plugin.setTabView(owner.tabs);
        owner.pluginManager.activatePlugin(plugin);
      } else {
        // Uncheck -- deactivate plugin
        event.doit = owner.pluginManager.deactivatePlugin(plugin);
      }
      // Store changes
      owner.pluginManager.savePlugins();
    }
  }
}
