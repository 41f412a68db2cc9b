package ishell;

import static org.junit.jupiter.api.Assertions.assertTrue;

import ishell.device.iSenseDevice;
import ishell.util.Settings;
import ishell.util.Settings.SettingsKey;

import java.util.function.BooleanSupplier;

import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.NodeStandIn;

/**
 * J3/J4/J5: the main window connected to the stand-in gateway.
 */
class GatewayLinkTest {

	Display display;
	MainWindow window;
	NodeStandIn node;

	@BeforeEach
	void start() throws Exception {
		node = new NodeStandIn(0);
		node.start();
		Settings.instance().putInt(SettingsKey.socket_port, node.getPort());
		display = new Display();
		window = new MainWindow();
		window.setBlockOnOpen(false);
		window.open();
	}

	@AfterEach
	void stop() {
		window.close();
		display.dispose();
		node.stop();
	}

	void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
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

	void connect() {
		SerialToolbarAction connect = new SerialToolbarAction(window.getSerialMonitorPlugin());
		connect.setChecked(true);
		connect.run();
		waitFor(() -> iSenseDevice.getISenseDevice().isConnected());
	}

	@Test
	void monitorTextReachesTheSerialMonitor() {
		connect();
		node.command("text 3 hello node");
		SerialMonitorPlugin monitor = window.getSerialMonitorPlugin();
		waitFor(() -> monitor.outputText.getText().contains("[ch 3] hello node"));
	}
}
