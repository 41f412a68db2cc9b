/*
 * Walks the main window through one long scenario on a single SWT display: plugin tabs opened and
 * closed from the Plugins table, pause and resume from the tab menu, the Log tab, settings saved
 * to .ishell.properties in the user's home, a restart and an error report. Helpers find tabs by
 * title and toggle plugin check boxes by sending the Selection event the table itself would send.
 * The steps depend on each other: the plugin choice saved before exit is what the reopened window
 * shows.
 */
package ishell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ishell.plugins.Plugin;
import ishell.util.Logging;
import ishell.util.Settings;
import ishell.util.Settings.SettingsKey;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Constructor;
import java.util.Properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;
import org.junit.jupiter.api.Test;

/**
 * The main window, its Plugins and Log tabs, plugin tabs and File > Exit.
 */
class MainWindowTest {

	/**
	 * One display for the whole scenario, shared by both window openings and disposed at the end.
	 */
	Display display = new Display();

	/**
	 * Non-blocking open returns at once so the window can be driven.
	 */
	MainWindow open() {
		MainWindow window = new MainWindow();
		window.setBlockOnOpen(false);
		window.open();
		return window;
	}

	/**
	 * null when no tab has that title, which shows that a plugin is inactive.
	 */
	CTabItem tab(MainWindow window, String title) {
		for (CTabItem item : window.tabs.tabFolder.getItems()) {
			if (item.getText().equals(title)) {
				return item;
			}
		}
		return null;
	}

	void check(MainWindow window, String name, boolean checked) {
		// The Plugins tab holds a composite whose first child is the plugin table.
		Table table = (Table) ((Composite) tab(window, "Plugins").getControl()).getChildren()[0];
		for (TableItem item : table.getItems()) {
			if (item.getText().equals(name)) {
				item.setChecked(checked);
				Event e = new Event();
				// setChecked alone fires no event, so a Selection with detail CHECK and the item
				// is sent as a click would.
				e.detail = SWT.CHECK;
				e.item = item;
				table.notifyListeners(SWT.Selection, e);
			}
		}
	}

	@Test
	void pluginsOpenCloseAndPersist() throws Exception {
		MainWindow window = open();
		assertTrue(tab(window, "Plugins") != null && tab(window, "Log") != null);
		assertTrue(tab(window, "Serial Monitor") != null, "active without a saved choice");

		check(window, "Sequential", true);
		CTabItem sequential = tab(window, "Sequential");
		// pluginsByTab maps each plugin tab to its plugin.
		Plugin plugin = window.tabs.pluginsByTab.get(sequential);
		assertTrue(plugin.isActive());

		// tab context menu: Pause, then Resume
		window.tabs.tabFolder.setSelection(sequential);
		// The pause and resume listeners act on the selected tab through the menu listener, hence
		// the selection just above; they take a null event.
		TabContextMenuListener menu = new TabContextMenuListener(window.tabs);
		new PausePluginListener(menu).widgetSelected(null);
		assertTrue(plugin.isPaused());
		new ResumePluginListener(menu).widgetSelected(null);
		assertFalse(plugin.isPaused());

		check(window, "Serial Monitor", false);
		assertEquals(null, tab(window, "Serial Monitor"));
		Properties saved = new Properties();
		saved.load(new FileInputStream(new File(System.getProperty("user.home"), ".ishell.properties")));
		// After Serial Monitor is unchecked only Sequential is saved in active_plugins.
		assertEquals("Sequential", saved.getProperty("active_plugins"));

		// closing a plugin tab deactivates it; the Log tab cannot be closed
		Constructor<CTabFolderEvent> event = CTabFolderEvent.class.getDeclaredConstructor(Widget.class);
		// The Widget constructor of CTabFolderEvent is not public, so it is opened by reflection.
		event.setAccessible(true);
		CTabFolderEvent close = event.newInstance(window.tabs.tabFolder);
		close.item = sequential;
		new PluginTabCloseListener(window.tabs).close(close);
		// doit stays true for a plugin tab, letting it close, and the plugin is deactivated.
		assertTrue(close.doit);
		assertFalse(plugin.isActive());
		close.item = tab(window, "Log");
		new PluginTabCloseListener(window.tabs).close(close);
		// doit false vetoes closing the Log tab.
		assertFalse(close.doit);

		// the log tab shows log lines
		Logging.get(MainWindowTest.class).info("a line for the log tab");
		StyledText logText = (StyledText) ((Composite) tab(window, "Log").getControl()).getChildren()[0];
		// The line reaches the tab through the event loop, so events are pumped for up to 5 s.
		long end = System.currentTimeMillis() + 5000;
		while (!logText.getText().contains("a line for the log tab") && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				// The 20 ms timer wakes sleep, so the time limit is rechecked even when no events
				// arrive.
				display.timerExec(20, () -> { });
				display.sleep();
			}
		}
		assertTrue(logText.getText().contains("a line for the log tab"));
		assertFalse(logText.getText().contains("Unable to parse elf file"), "no .or32 file stored, none loaded");

		// the settings are saved when the program ends
		new PlainTextModeAction().run();
		// Exit closes the window, leaving its shell null, and writes the settings, including
		// message_mode 1 from plain text mode.
		new ExitAction(window).run();
		assertTrue(window.getShell() == null);
		saved.load(new FileInputStream(new File(System.getProperty("user.home"), ".ishell.properties")));
		assertEquals("1", saved.getProperty("message_mode"));
		// Puts message_mode back to 0 in the settings after the check.
		Settings.instance().putInt(SettingsKey.message_mode, 0);

		// the choice survives a restart
		window = open();
		// The reopened window restores the saved choice: Sequential open, Serial Monitor closed.
		assertTrue(tab(window, "Sequential") != null);
		assertEquals(null, tab(window, "Serial Monitor"));

		// an uncaught error is shown in the error report dialog, then the program ends
		String[] reported = new String[1];
		// reportError blocks in its dialog, so a timer finds it after 200 ms, records its title
		// and closes it.
		display.timerExec(200, () -> {
			for (Shell dialog : display.getShells())
				if (dialog.getText().equals("iShell error reporting")) {
					reported[0] = dialog.getText();
					dialog.close();
				}
		});
		window.reportError(new IllegalStateException("boom"));
		assertEquals("iShell error reporting", reported[0]);
		// After the report the window is closed.
		assertTrue(window.getShell() == null);
		display.dispose();
	}
}
