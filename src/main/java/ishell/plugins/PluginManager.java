package ishell.plugins;

import ishell.MainWindow;
import ishell.PluginListPanel;
import ishell.PluginTabs;
import ishell.device.MessagePacket;
import ishell.device.MessagePlainText;
import ishell.util.Logging;
import ishell.util.Settings;
import ishell.util.Settings.SettingsKey;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.StringJoiner;

import org.apache.log4j.Category;

/**
 * All plugins of the program: activates and deactivates them, keeps the active set in the
 * settings and hands received packets to the active ones.
 */
public final class PluginManager {

	private static Category log = Logging.get(PluginManager.class);

	private static PluginManager instance = null;

	private final Set<Plugin> plugins = new LinkedHashSet<Plugin>();

	private final MainWindow host;

	/** Its rows follow every (de)activation once it is set */
	public PluginListPanel listPanel;

	/** The plugins of the given main window, which is the program's from now on */
	public PluginManager(MainWindow host) {
		this.host = host;
		instance = this;
	}

	public static PluginManager getInstance() {
		return instance;
	}

	public void register(Plugin plugin) {
		plugin.host = host;
		plugins.add(plugin);
	}

	public Set getPlugins() {
		return plugins;
	}

	public void activatePlugin(Plugin plugin) {
		if (plugin.isActive()) {
			return;
		}
		log.info("Activating plugin " + plugin.getName());
		plugin.activate();
		plugin.getTabView().tabNumber = plugin.getTabView().pluginsByTab.size();
		refreshList();
	}

	/** Returns true: a plugin never vetoes its deactivation */
	public boolean deactivatePlugin(Plugin plugin) {
		if (plugin.isActive()) {
			log.info("Deactivating plugin " + plugin.getName());
			plugin.deactivate();
			plugin.getTabView().tabNumber = plugin.getTabView().pluginsByTab.size();
			refreshList();
		}
		return true;
	}

	private void refreshList() {
		if (listPanel != null && !listPanel.isDisposed()) {
			listPanel.refreshRows();
		}
	}

	/** Stores the names of the active plugins */
	public void savePlugins() {
		StringJoiner names = new StringJoiner(",");
		for (Plugin plugin : plugins) {
			if (plugin.isActive()) {
				names.add(plugin.getName());
			}
		}
		Settings.instance().put(SettingsKey.active_plugins, names.toString());
		Settings.instance().save();
	}

	/** Activates the plugins whose names are stored */
	public void restorePlugins(PluginTabs tabs) {
		Set<String> names = new LinkedHashSet<String>(Arrays.asList(
				Settings.instance().get(SettingsKey.active_plugins).split(",")));
		for (Plugin plugin : plugins) {
			if (names.contains(plugin.getName())) {
				plugin.setTabView(tabs);
				activatePlugin(plugin);
			}
		}
	}

	/** Deactivates all plugins, as the program ends */
	public void shutdown() {
		for (Plugin plugin : plugins) {
			if (plugin.isActive()) {
				plugin.deactivate();
			}
		}
	}

	/** Hands the packet to each active plugin that receives its type */
	public void dispatch(MessagePacket packet) {
		for (Plugin plugin : plugins.toArray(new Plugin[0])) {
			if (plugin.isActive() && handles(plugin.packetTypes, packet.getType())) {
				try {
					plugin.receivePacket(packet);
				} catch (RuntimeException e) {
					log.warn(plugin.getName() + " failed on " + packet + ": " + e, e);
				}
			}
		}
	}

	public void dispatch(MessagePlainText text) {
		for (Plugin plugin : plugins.toArray(new Plugin[0])) {
			if (plugin.isActive()) {
				plugin.receivePlainText(text);
			}
		}
	}

	private static boolean handles(int[] types, int type) {
		if (types == null) {
			return true;
		}
		for (int t : types) {
			if (t == type) {
				return true;
			}
		}
		return false;
	}
}
