/*
 * Builds and runs the application's main window. The constructor registers a fixed set of plugins
 * with one PluginManager before any widget exists. createContents then lays out the Plugins, Flash
 * loader, Log and Or32 tabs and has the manager restore the plugin tabs. main installs reportError
 * as the JFace exception handler and blocks in open until the window closes. close shuts down the
 * plugins, disconnects the device and saves the settings before the shell goes away.
 */
package ishell;

import ishell.device.iSenseDevice;
import ishell.plugins.PluginManager;
import ishell.util.Logging;
import ishell.util.Settings;
import ishell.util.Settings.SettingsKey;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.log4j.Category;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;

/**
 * The main window: a tab per active plugin, the Plugins, Flash loader and Log tabs, and the menus.
 */
public class MainWindow extends ApplicationWindow implements ToolBarHolder {

	private static Category log = Logging.get(MainWindow.class);

	final PluginManager pluginManager = new PluginManager(this);

	private final SerialMonitorPlugin serialMonitor = new SerialMonitorPlugin();

	final OpenOr32Action openOr32 = new OpenOr32Action();

	PluginTabs tabs;

	/**
	 * The null parent makes this a top-level shell. The menu bar and toolbar are requested here
	 * because ApplicationWindow only honours these calls before the shell is created.
	 */
	public MainWindow() {
		super(null);
		addMenuBar();
		addToolBar(SWT.FLAT);
		pluginManager.register(serialMonitor);
		pluginManager.register(new TimeSyncPlugin());
		pluginManager.register(new SequentialPlugin());
		pluginManager.register(new AudioPlugin());
		pluginManager.register(new NanotronRangeCheckPlugin());
		pluginManager.register(new RangeCheckPlugin());
		pluginManager.register(new JpegPlugin());
		pluginManager.register(new OtapPlugin());
		pluginManager.register(new TruckSecurityPlugin());
		pluginManager.register(new CurveWindowPlugin());
		pluginManager.register(new GraphPlotPlugin());
	}

	/**
	 * The Display must exist before the window is built. With blocking on, open runs the event
	 * loop and returns only once the window has closed, after which the display is disposed.
	 */
	public static void main(String[] args) {
		Display display = new Display();
		final MainWindow window = new MainWindow();
		Window.setExceptionHandler(window::reportError);
		window.setBlockOnOpen(true);
		window.open();
		display.dispose();
	}

	/** Shows an uncaught error and ends the program */
	void reportError(Throwable t) {
		// The fatal error is logged first, so the trace is kept even if the dialog fails. close
		// then goes through the overridden close below, which shuts the plugins down and saves the
		// settings.
		log.fatal("Uncaught error: " + t, t);
		StringWriter trace = new StringWriter();
		t.printStackTrace(new PrintWriter(trace));
		new ErrorReportDialog(getShell(), trace.toString()).open();
		close();
	}

	public SerialMonitorPlugin getSerialMonitorPlugin() {
		return serialMonitor;
	}

	@Override
	protected MenuManager createMenuManager() {
		MenuManager bar = new MenuManager();
		MenuManager file = new MenuManager("&File");
		file.add(openOr32);
		file.add(new ExitAction(this));
		bar.add(file);
		MenuManager mode = new MenuManager("&Mode");
		mode.add(new PacketModeAction());
		mode.add(new PlainTextModeAction());
		bar.add(mode);
		// Tells both mode actions the stored mode, so the right one is checked.
		Settings.instance().putInt(SettingsKey.message_mode, Settings.instance().getInt(SettingsKey.message_mode));
		return bar;
	}

	@Override
	protected ToolBarManager createToolBarManager(int style) {
		ToolBarManager toolBar = new ToolBarManager(style);
		toolBar.add(new LoadPolygonsAction(this));
		return toolBar;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		// The toolbar manager packs the shell when it fills the toolbar; that is no resize by the user.
		resizeHasOccurred = false;
	}

	public ToolBar getToolBar() {
		return getToolBarManager().getControl();
	}

	@Override
	protected Control createContents(Composite parent) {
		getShell().setText("Sensor nodes");
		tabs = new PluginTabs(parent, pluginManager);
		CTabItem pluginsTab = new CTabItem(tabs.tabFolder, SWT.NONE);
		pluginsTab.setText("Plugins");
		// listPanel is set on the manager before restorePlugins runs further down, so the restored
		// plugins can use it.
		pluginManager.listPanel = new PluginListPanel(tabs, pluginManager, tabs.tabFolder);
		pluginsTab.setControl(pluginManager.listPanel);
		CTabItem flashTab = new CTabItem(tabs.tabFolder, SWT.NONE);
		flashTab.setText("Flash loader");
		flashTab.setControl(new FlashLoaderController(tabs.tabFolder));
		CTabItem logTab = new CTabItem(tabs.tabFolder, SWT.NONE);
		logTab.setText("Log");
		final LogView logView = new LogView(tabs.tabFolder);
		logTab.setControl(logView);
		CTabItem or32Tab = new CTabItem(tabs.tabFolder, SWT.NONE);
		or32Tab.setText("Or32");
		final Or32SymbolsPanel or32Panel = new Or32SymbolsPanel(tabs.tabFolder, SWT.NONE);
		or32Tab.setControl(or32Panel);
		// The listener reacts only to the or32_file property and ignores every other property the
		// actions fire, passing the new value to the panel as the file path.
		IPropertyChangeListener loadOr32 = e -> {
			if (SettingsKey.or32_file.name().equals(e.getProperty()))
				or32Panel.loadOr32File((String) e.getNewValue());
		};
		openOr32.addPropertyChangeListener(loadOr32);
		// A second action shares the same listener. Prompting is turned off only when the
		// or32_file setting already holds a path.
		OpenOr32Action storedOr32 = new OpenOr32Action();
		storedOr32.addPropertyChangeListener(loadOr32);
		if (!Settings.instance().get(SettingsKey.or32_file).isEmpty())
			storedOr32.setPromptForFile(false);
		final Display display = parent.getDisplay();
		// The task re-arms itself every 500 ms and stops once the log view is disposed, so no
		// refresh reaches a disposed widget after the window closes.
		display.timerExec(500, new Runnable() {
			public void run() {
				if (!logView.isDisposed()) {
					logView.refresh();
					display.timerExec(500, this);
				}
			}
		});
		TrayWarningNotifier.getInstance().init(getShell(), display);
		pluginManager.restorePlugins(tabs);
		// Selects the tab added last: the Or32 tab, unless restorePlugins appended more tabs after
		// it.
		tabs.tabFolder.setSelection(tabs.tabFolder.getItemCount() - 1);
		return tabs.tabFolder;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(900, 650);
	}

	/**
	 * Settings are saved after the plugins shut down and the device disconnects, so any values
	 * written while stopping are saved too.
	 */
	@Override
	public boolean close() {
		pluginManager.shutdown();
		iSenseDevice.getISenseDevice().disconnect();
		Settings.instance().save();
		return super.close();
	}
}
