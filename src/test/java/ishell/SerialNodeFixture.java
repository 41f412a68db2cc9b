package ishell;

import ishell.util.Settings;
import ishell.util.Settings.SettingsKey;

import java.io.File;
import java.lang.ProcessBuilder.Redirect;

import org.eclipse.swt.custom.CTabItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import standin.SerialNode;

/**
 * The main window with serial_port set to one end of a socat pair and the stand-in node on the other.
 */
abstract class SerialNodeFixture extends ProgramFixture {

	Process socat;
	SerialNode serial;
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
		node = serial = new SerialNode(base + "-node");
		node.start();
		Settings.instance().put(SettingsKey.serial_port, base + "-port");
		open();
		for (CTabItem item : window.tabs.tabFolder.getItems()) {
			if (item.getText().equals("Flash loader")) {
				loader = (FlashLoaderController) item.getControl();
			}
		}
	}

	@AfterEach
	void stop() {
		super.stop();
		socat.destroy();
		Settings.instance().put(SettingsKey.serial_port, "");
		Settings.instance().save();
	}

	/** Waits until the message line shows this */
	void waitForMessage(String message) {
		waitFor(() -> message.equals(loader.messageArea.getMessage()));
	}
}
