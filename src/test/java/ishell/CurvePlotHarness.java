package ishell;

import ishell.device.iSenseDevice;
import ishell.plugins.Plugin;
import ishell.plugins.PluginManager;
import ishell.util.Settings;
import ishell.util.Settings.SettingsKey;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

import standin.CurveStream;
import standin.NodeStandIn;

/** The main window connected to the stand-in with one curve plugin active, for the J7 tests. */
class CurvePlotHarness {
	final Display display;
	final MainWindow window;
	final NodeStandIn node;

	CurvePlotHarness(Class<? extends Plugin> pluginClass, int timeRange) throws Exception {
		node = new NodeStandIn(0);
		node.start();
		node.addHandler(new CurveStream());
		Settings.instance().putInt(SettingsKey.socket_port, node.getPort());
		Settings.instance().putInt(SettingsKey.plotter_time_range, timeRange);
		display = new Display();
		window = new MainWindow();
		window.setBlockOnOpen(false);
		window.open();
		Plugin plugin = plugin(pluginClass);
		plugin.setTabView(window.tabs);
		PluginManager.getInstance().activatePlugin(plugin);
		SerialToolbarAction connect = new SerialToolbarAction(window.getSerialMonitorPlugin());
		connect.setChecked(true);
		connect.run();
		waitFor(() -> iSenseDevice.getISenseDevice().isConnected());
	}

	<T extends Plugin> T plugin(Class<T> type) {
		for (Object p : PluginManager.getInstance().getPlugins())
			if (type.isInstance(p))
				return type.cast(p);
		throw new AssertionError(type + " not registered");
	}

	void stop() {
		window.close();
		display.dispose();
		node.stop();
	}

	void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			if (!display.readAndDispatch()) {
				display.timerExec(20, () -> { });
				display.sleep();
			}
		}
	}

	static int lines(File f) {
		try {
			return f.exists() ? Files.readAllLines(f.toPath()).size() : -1;
		} catch (Exception e) {
			return -1;
		}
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

	/** Types the name into the "Write error" dialog once it shows, and presses Enter. */
	void answerNameDialog(String name) {
		display.timerExec(200, () -> {
			if (writeErrorDialog() != null)
				type(name);
			else
				answerNameDialog(name);
		});
	}

	private void type(String text) {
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

	private void post(int type, char c, int code) {
		Event e = new Event();
		e.type = type;
		e.character = c;
		e.keyCode = code;
		display.post(e);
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
