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
import java.util.function.Predicate;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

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

	/** Types the path into the save dialog that opens next, and presses Enter. */
	void answerSaveDialog(File file) {
		display.timerExec(1500, () -> {
			post(SWT.KeyDown, (char) 0, SWT.CTRL);
			key('a');
			post(SWT.KeyUp, (char) 0, SWT.CTRL);
			for (char c : file.getAbsolutePath().toCharArray())
				key(c);
			key('\r');
		});
	}

	/** Enters the name into the "Write error" dialog once it shows, and presses OK. */
	void answerNameDialog(String name) {
		display.timerExec(200, () -> {
			for (Shell s : display.getShells())
				if ("Write error".equals(s.getText()) && s.isVisible()) {
					((Text) find(s, c -> c instanceof Text)).setText(name);
					find(s, c -> c instanceof Button && "OK".equals(((Button) c).getText())).notifyListeners(SWT.Selection, new Event());
					return;
				}
			answerNameDialog(name);
		});
	}

	private Control find(Control c, Predicate<Control> test) {
		if (test.test(c))
			return c;
		if (c instanceof Composite)
			for (Control child : ((Composite) c).getChildren()) {
				Control found = find(child, test);
				if (found != null)
					return found;
			}
		return null;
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

	static HSSFSheet sheet(File xls, String name) throws Exception {
		try (FileInputStream in = new FileInputStream(xls)) {
			return new HSSFWorkbook(in).getSheet(name);
		}
	}
}
