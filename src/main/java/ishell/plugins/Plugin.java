package ishell.plugins;

import ishell.MainWindow;
import ishell.PluginTabs;
import ishell.device.MessagePacket;
import ishell.device.MessagePlainText;
import ishell.device.iSenseDevice;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * A tab of the main window that handles packets of the types its init() returns (null: all).
 */
public abstract class Plugin implements Comparable<Plugin> {

	/** The main window, set when the plugin is registered */
	protected MainWindow host;

	private PluginTabs tabView;
	private CTabItem tabItem;
	private ToolBarManager toolBar;
	private boolean active = false;
	private boolean paused = false;
	int[] packetTypes;

	/** Builds the tab and returns the packet types to receive, null for all */
	public abstract int[] init();

	public abstract void receivePacket(MessagePacket packet);

	public void receivePlainText(MessagePlainText text) {
	}

	public abstract void shutdown();

	public abstract String getName();

	public abstract String getDescription();

	public final CTabItem getTabItem(String title) {
		if (tabItem == null || tabItem.isDisposed()) {
			tabItem = new CTabItem(tabView.tabFolder, SWT.CLOSE);
			tabView.pluginsByTab.put(tabItem, this);
		}
		tabItem.setText(title);
		return tabItem;
	}

	/** The composite of the tab's content, below a toolbar when toolBar is true */
	public final Composite getTabContainer(boolean withToolBar) {
		Composite tab = new Composite(tabView.tabFolder, SWT.NONE);
		tab.setLayout(new GridLayout());
		if (withToolBar) {
			toolBar = new ToolBarManager(SWT.FLAT | SWT.RIGHT);
			toolBar.createControl(tab);
		}
		Composite container = new Composite(tab, SWT.NONE);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		tabItem.setControl(tab);
		return container;
	}

	public final void addToolBarAction(IAction action) {
		toolBar.add(action);
		toolBar.update(true);
		toolBar.getControl().getParent().layout(true);
		// A new label takes a new width (Pause and Resume)
		action.addPropertyChangeListener(e -> {
			if (IAction.TEXT.equals(e.getProperty()))
				toolBar.getControl().getParent().layout(true);
		});
	}

	public final void sendPacket(int type, byte[] content) {
		iSenseDevice.getISenseDevice().send(new MessagePacket(type, content));
	}

	public final void setTabView(PluginTabs tabView) {
		this.tabView = tabView;
	}

	public final PluginTabs getTabView() {
		return tabView;
	}

	final void activate() {
		packetTypes = init();
		active = true;
		paused = false;
	}

	final void deactivate() {
		active = false;
		shutdown();
		if (tabItem != null) {
			tabView.pluginsByTab.remove(tabItem);
			if (tabItem.getControl() != null) {
				tabItem.getControl().dispose();
			}
			tabItem.dispose();
			tabItem = null;
		}
	}

	public final boolean isActive() {
		return active;
	}

	public final boolean isPaused() {
		return paused;
	}

	public final void pause() {
		paused = true;
	}

	public final void resume() {
		paused = false;
	}

	public int compareTo(Plugin other) {
		return getName().compareTo(other.getName());
	}

	@Override
	public String toString() {
		return getName();
	}
}
