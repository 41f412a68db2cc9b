/*
 * Drives the OTAP view through a connected main window against the OtapRadios nodes. It sets the
 * retry and timeout sliders, runs presence detection, and checks and unchecks rows. It then
 * programs the checked nodes with a random 5000-byte image, and finally starts and stops a second
 * transfer. Results are read from the table's second column, the status label and the images each
 * radio ends up holding.
 */
package ishell;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import ishell.util.Settings;
import ishell.util.Settings.SettingsKey;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.OtapRadios;

/**
 * Presence detection and OTAP transfer through the OTAP plugin to the stand-in radio nodes.
 */
class OtapJobTest extends ProgramFixture {

	/**
	 * Handed to openWithNode before each test, so the node server answers with these radios. The
	 * test later reads back the image each radio holds.
	 */
	OtapRadios radios = new OtapRadios();

	@BeforeEach
	void start() throws Exception {
		openWithNode(radios);
	}

	/**
	 * Column 1 of a row holds the node's transfer result, such as a percentage or a failure text.
	 */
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

		OtapPlugin otap = activate(OtapPlugin.class);
		connect(true);
		DeviceTableView view = otap.view;
		Table table = view.tableViewer.getTable();

		view.retriesSlider.setSelection(3);
		// SWT's setSelection fires no event. So click sends the Selection event the view listens
		// for, which stores the setting and updates the label.
		click(view.retriesSlider);
		view.timeoutSlider.setSelection(2);
		click(view.timeoutSlider);
		assertEquals(3, Settings.instance().getInt(SettingsKey.max_retries));
		assertEquals("Maximum retries: 3", view.retriesLabel.getText());
		assertEquals(2, Settings.instance().getInt(SettingsKey.timeout_multiplier));
		assertEquals("Timeout multiplier: 2", view.timeoutLabel.getText());

		click(view.presenceButton);
		// The wait needs all three nodes listed, and also the progress bar kept as row data on the
		// third row to have moved above 0.
		waitFor(() -> table.getItemCount() == 3
				&& ((ProgressBar) table.getItem(2).getData("progress")).getSelection() > 0);
		assertEquals("0x1001", table.getItem(0).getText(0));
		click(view.presenceButton);

		// These buttons are found by position among the action button's siblings: index 2 checks
		// every row and index 3 unchecks every row.
		click(view.actionButton.getParent().getChildren()[2]); // Check all
		assertEquals(3, view.selectedDevices().size());
		click(view.actionButton.getParent().getChildren()[3]); // Uncheck all
		assertEquals(0, view.selectedDevices().size());
		TableItem single = table.getItem(1);
		single.setChecked(true);
		// setChecked alone notifies no listener, so a Selection event with detail CHECK is sent by
		// hand, as SWT sends when a box is ticked.
		Event check = new Event();
		check.detail = SWT.CHECK;
		check.item = single;
		table.notifyListeners(SWT.Selection, check);
		assertEquals(1, view.selectedDevices().size());

		click(view.presenceButton);
		click(view.actionButton.getParent().getChildren()[2]);
		// With these drop commands given to the node server, 0x1002 still completes. 0x1003 ends
		// failed after the 3 retries set above and holds no image.
		node.command("drop 0x1002 5");
		node.command("drop 0x1003 1");
		waitFor(() -> "Start".equals(view.actionButton.getText()));
		click(view.actionButton);
		waitFor(() -> otap.getState() == OtapPlugin.State.None);
		waitFor(() -> view.statusLabel.getText().startsWith("OTAP done"));
		assertEquals("100%", label(table, 0));
		assertEquals("100%", label(table, 1));
		assertEquals("failed after 3 retries", label(table, 2));
		assertArrayEquals(bin, radios.radio(0x1001).image());
		assertArrayEquals(bin, radios.radio(0x1002).image());
		assertNull(radios.radio(0x1003).image());

		click(view.presenceButton);
		click(view.actionButton);
		// The switch to OtapInit is visible right after the click. A second click on the same
		// button returns the plugin to None at once, while the status text follows later.
		assertEquals(OtapPlugin.State.OtapInit, otap.getState());
		click(view.actionButton);
		assertEquals(OtapPlugin.State.None, otap.getState());
		waitFor(() -> "OTAP stopped".equals(view.statusLabel.getText()));
	}
}
