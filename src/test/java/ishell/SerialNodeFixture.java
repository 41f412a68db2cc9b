package ishell;

import ishell.device.iSenseDevice;
import ishell.util.Settings;
import ishell.util.Settings.SettingsKey;

import java.io.File;
import java.lang.ProcessBuilder.Redirect;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import standin.SerialNode;

/**
 * The main window with serial_port set to one end of a socat pair and the stand-in node on the other.
 */
abstract class SerialNodeFixture {

	Process socat;
	SerialNode node;
	Display display;
	MainWindow window;
	FlashLoaderController loader;

	/** Starts socat with a pseudo-terminal pair linked at a and b */
	static Process socat(String a, String b) throws Exception {
		Process p = new ProcessBuilder("socat", "-d", "-d", "pty,raw,echo=0,link=" + a, "pty,raw,echo=0,link=" + b)
				.redirectErrorStream(true).redirectOutput(Redirect.DISCARD).start();
		long end = System.currentTimeMillis() + 5000;
		while (!new File(a).exists() || !new File(b).exists()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("socat made no pair");
			}
			Thread.sleep(20);
		}
		return p;
	}

	@BeforeEach
	void start() throws Exception {
		String base = "/tmp/ishell-test-" + ProcessHandle.current().pid();
		socat = socat(base + "-port", base + "-node");
		node = new SerialNode(base + "-node");
		node.start();
		Settings.instance().put(SettingsKey.serial_port, base + "-port");
		display = new Display();
		window = new MainWindow();
		window.setBlockOnOpen(false);
		window.open();
		for (CTabItem item : window.tabs.tabFolder.getItems()) {
			if (item.getText().equals("Flash loader")) {
				loader = (FlashLoaderController) item.getControl();
			}
		}
	}

	@AfterEach
	void stop() {
		window.close();
		display.dispose();
		node.stop();
		socat.destroy();
		Settings.instance().put(SettingsKey.serial_port, "");
		Settings.instance().save();
	}

	void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			if (!display.readAndDispatch()) {
				display.timerExec(20, () -> { });
				display.sleep();
			}
		}
	}

	void connect(boolean on) {
		SerialToolbarAction connect = new SerialToolbarAction(window.getSerialMonitorPlugin());
		connect.setChecked(on);
		connect.run();
		waitFor(() -> iSenseDevice.getISenseDevice().isConnected() == on);
	}

	void click(Button button) {
		button.notifyListeners(SWT.Selection, new Event());
	}

	/** Waits until the message line shows this */
	void waitForMessage(String message) {
		waitFor(() -> message.equals(loader.messageArea.getMessage()));
	}
}
