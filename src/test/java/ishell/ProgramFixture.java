package ishell;

import ishell.device.iSenseDevice;
import ishell.plugins.Plugin;
import ishell.plugins.PluginManager;
import ishell.util.Settings;
import ishell.util.Settings.SettingsKey;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.junit.jupiter.api.AfterEach;

import standin.NodeStandIn;
import standin.NodeStandIn.Handler;

/**
 * The main window for the GUI tests, with or without the stand-in gateway; closed after each test.
 * Test classes extend it, or hold one.
 */
class ProgramFixture {
	Display display;
	MainWindow window;
	NodeStandIn node;

	/** Starts the stand-in with these handlers, puts its port into the settings and opens the window */
	void openWithNode(Handler... handlers) throws IOException {
		node = new NodeStandIn(0);
		for (Handler h : handlers)
			node.addHandler(h);
		node.start();
		Settings.instance().putInt(SettingsKey.socket_port, node.getPort());
		open();
	}

	void open() {
		display = new Display();
		window = new MainWindow();
		window.setBlockOnOpen(false);
		window.open();
	}

	@AfterEach
	void stop() {
		window.close();
		display.dispose();
		if (node != null)
			node.stop();
	}

	/** Activates the registered plugin of this class in the window */
	<T extends Plugin> T activate(Class<T> type) {
		for (Object p : PluginManager.getInstance().getPlugins())
			if (type.isInstance(p)) {
				T plugin = type.cast(p);
				plugin.setTabView(window.tabs);
				PluginManager.getInstance().activatePlugin(plugin);
				return plugin;
			}
		throw new AssertionError(type + " not registered");
	}

	void connect(boolean on) {
		SerialToolbarAction connect = new SerialToolbarAction(window.getSerialMonitorPlugin());
		connect.setChecked(on);
		connect.run();
		waitFor(() -> iSenseDevice.getISenseDevice().isConnected() == on);
	}

	void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			if (!display.readAndDispatch()) {
				display.timerExec(20, () -> { });
				display.sleep();
			}
		}
	}

	static void click(Widget w) {
		w.notifyListeners(SWT.Selection, new Event());
	}

	/** Runs the action, typing the path into its save dialog (again while it stays open). */
	void saveAs(File file, Runnable action) {
		boolean[] done = { false };
		Runnable[] attempt = { null };
		attempt[0] = () -> {
			if (!done[0] && writeErrorDialog() == null)
				type(file.getAbsolutePath());
			if (!done[0])
				display.timerExec(3000, attempt[0]);
		};
		display.timerExec(1500, attempt[0]);
		action.run();
		done[0] = true;
	}

	Shell writeErrorDialog() {
		for (Shell s : display.getShells())
			if ("Write error".equals(s.getText()) && s.isVisible())
				return s;
		return null;
	}

	/** Selects all (Ctrl+A), types the text and presses Enter */
	void type(String text) {
		post(SWT.KeyDown, (char) 0, SWT.CTRL);
		key('a');
		post(SWT.KeyUp, (char) 0, SWT.CTRL);
		for (char c : (text + "\r").toCharArray())
			key(c);
	}

	private void key(char c) {
		post(SWT.KeyDown, c, c == '\r' ? SWT.CR : c);
		post(SWT.KeyUp, c, c == '\r' ? SWT.CR : c);
	}

	void post(int type, char c, int code) {
		Event e = new Event();
		e.type = type;
		e.character = c;
		e.keyCode = code;
		display.post(e);
	}

	static int lines(File f) {
		try {
			return f.exists() ? Files.readAllLines(f.toPath()).size() : -1;
		} catch (Exception e) {
			return -1;
		}
	}

	/** A file of that name in the home directory, that does not exist yet */
	static File fresh(String name) {
		File f = new File(System.getProperty("user.home"), name);
		f.delete();
		return f;
	}

	static HSSFSheet sheet(File xls, String name) throws Exception {
		try (FileInputStream in = new FileInputStream(xls)) {
			return new HSSFWorkbook(in).getSheet(name);
		}
	}
}
