package ishell;

import ishell.plugins.Plugin;
import ishell.plugins.PluginManager;
import ishell.util.Logging;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Category;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;

/**
 * The tab folder of the main window: a tab per active plugin, closable, with a Pause / Resume
 * context menu.
 */
public class PluginTabs {

	public Category logger = Logging.get(PluginTabs.class);

	public final CTabFolder tabFolder;

	final PluginManager pluginManager;

	/** The plugin of each plugin tab */
	public final Map<CTabItem, Plugin> pluginsByTab = new HashMap<CTabItem, Plugin>();

	/** Number of plugin tabs */
	public int tabNumber = 0;

	public PluginTabs(Composite parent, PluginManager pluginManager) {
		this.pluginManager = pluginManager;
		tabFolder = new CTabFolder(parent, SWT.BORDER);
		tabFolder.addCTabFolder2Listener(new PluginTabCloseListener(this));
		tabFolder.addListener(SWT.MenuDetect, new TabContextMenuListener(this));
	}
}
