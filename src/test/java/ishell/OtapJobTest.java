package ishell;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import ishell.device.iSenseDevice;
import ishell.plugins.PluginManager;
import ishell.util.Settings;
import ishell.util.Settings.SettingsKey;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.NodeStandIn;
import standin.OtapRadios;

/**
 * J9: presence detection and OTAP transfer through the OTAP plugin to the stand-in radio nodes.
 */
class OtapJobTest {

	Display display;
	MainWindow window;
	NodeStandIn node;
	OtapRadios radios = new OtapRadios();

	@BeforeEach
	void start() throws Exception {
		node = new NodeStandIn(0);
		node.start();
		node.addHandler(radios);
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

	static void click(Widget w) {
		w.notifyListeners(SWT.Selection, new Event());
	}

	String label(Table table, int row) {
		return table.getItem(row).getText(1);
	}

	@Test
	void programsTheCheckedNodes() throws Exception {
		byte[] bin = new byte[5000];
		new Random(7).nextBytes(bin);
		File file = File.createTempFile("otap", ".bin");
		file.deleteOnExit();
		Files.write(file.toPath(), bin);
		Settings.instance().put(SettingsKey.otap_file, file.getPath());

		OtapPlugin otap = null;
		for (Object p : PluginManager.getInstance().getPlugins()) {
			if (p instanceof OtapPlugin) {
				otap = (OtapPlugin) p;
			}
		}
		otap.setTabView(window.tabs);
		PluginManager.getInstance().activatePlugin(otap);
		SerialToolbarAction connect = new SerialToolbarAction(window.getSerialMonitorPlugin());
		connect.setChecked(true);
		connect.run();
		waitFor(() -> iSenseDevice.getISenseDevice().isConnected());
		DeviceTableView view = otap.view;
		Table table = view.tableViewer.getTable();

		view.retriesSlider.setSelection(3);
		click(view.retriesSlider);
		view.timeoutSlider.setSelection(2);
		click(view.timeoutSlider);
		assertEquals(3, Settings.instance().getInt(SettingsKey.max_retries));
		assertEquals("Maximum retries: 3", view.retriesLabel.getText());
		assertEquals(2, Settings.instance().getInt(SettingsKey.timeout_multiplier));
		assertEquals("Timeout multiplier: 2", view.timeoutLabel.getText());

		click(view.presenceButton);
		waitFor(() -> table.getItemCount() == 3
				&& ((ProgressBar) table.getItem(2).getData("progress")).getSelection() > 0);
		assertEquals("0x1001", table.getItem(0).getText(0));
		click(view.presenceButton);

		click(view.actionButton.getParent().getChildren()[2]); // Check all
		assertEquals(3, view.selectedDevices().size());
		click(view.actionButton.getParent().getChildren()[3]); // Uncheck all
		assertEquals(0, view.selectedDevices().size());
		TableItem single = table.getItem(1);
		single.setChecked(true);
		Event check = new Event();
		check.detail = SWT.CHECK;
		check.item = single;
		table.notifyListeners(SWT.Selection, check);
		assertEquals(1, view.selectedDevices().size());

		click(view.presenceButton);
		click(view.actionButton.getParent().getChildren()[2]);
		node.command("drop 0x1002 5");
		node.command("drop 0x1003 1");
		final OtapPlugin plugin = otap;
		waitFor(() -> "Start".equals(view.actionButton.getText()));
		click(view.actionButton);
		waitFor(() -> plugin.getState() == OtapPlugin.State.None);
		waitFor(() -> view.statusLabel.getText().startsWith("OTAP done"));
		assertEquals("100%", label(table, 0));
		assertEquals("100%", label(table, 1));
		assertEquals("failed after 3 retries", label(table, 2));
		assertArrayEquals(bin, radios.radio(0x1001).image());
		assertArrayEquals(bin, radios.radio(0x1002).image());
		assertNull(radios.radio(0x1003).image());

		click(view.presenceButton);
		click(view.actionButton);
		assertEquals(OtapPlugin.State.OtapInit, otap.getState());
		click(view.actionButton);
		assertEquals(OtapPlugin.State.None, otap.getState());
		waitFor(() -> "OTAP stopped".equals(view.statusLabel.getText()));
	}
}
