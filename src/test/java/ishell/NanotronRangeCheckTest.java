/*
 * Runs the Nanotron range check plugin in the main window against a node that streams range
 * packets on command, then feeds type-77 packets to the plugin directly. Dialogs opened by the
 * node buttons are answered from display timers, since the clicks that open them block. The first
 * test adds, edits and deletes nodes, sets packet and time targets, selects and records a node
 * while ranges stream, exports a CSV and resets it. The second checks which packets count toward
 * the packet target and that a duration limit stops recording only when it is nonzero.
 */
package ishell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ishell.device.MessagePacket;
import ishell.util.Settings;
import ishell.util.Settings.SettingsKey;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.RangeStreamer;

/**
 * The Nanotron range check tab as the main window joins it, against the stand-in.
 */
class NanotronRangeCheckTest extends ProgramFixture {

	NanotronRangeCheckPlugin plugin;
	/**
	 * Rows are read through cell by row and column.
	 */
	Table table;

	@BeforeEach
	void start() throws Exception {
		openWithNode(new RangeStreamer());
		plugin = activate(NanotronRangeCheckPlugin.class);
		table = plugin.nodeTable.getTable();
	}

	@AfterEach
	void stop() {
		// Stops the range stream before the shared teardown.
		node.command("range off");
		super.stop();
	}

	/** Answers the next dialog with this title: name and range typed, then OK (Cancel for no range) */
	void answer(String title, String name, String range) {
		// Polls every 50 ms, rescheduling itself, until a shell with the title appears, since the
		// dialog opens inside the blocking click that follows.
		display.timerExec(50, new Runnable() {
			public void run() {
				for (Shell s : display.getShells()) {
					if (title.equals(s.getText())) {
						Control[] c = s.getChildren();
						// direct children: labels, name, description, MAC editor, range, OK, Cancel
						((Text) c[1]).setText(name);
						((Text) c[6]).setText(range);
						// Child 7 is OK and child 8 Cancel; an empty range means Cancel.
						click((Button) c[range.isEmpty() ? 8 : 7]);
						return;
					}
				}
				display.timerExec(50, this);
			}
		});
	}

	String cell(int row, int column) {
		return table.getItem(row).getText(column);
	}

	@Test
	void nodesAreAddedEditedSelectedRecordedResetAndSaved(@TempDir File dir) throws Exception {
		connect(true);

		answer("Add new Node", "Tag", "3");
		click(plugin.addNodeButton);
		answer("Add new Node", "Tag", "1:2:0.5");
		click(plugin.addNodeButton);
		// Range 3 adds one node and 1:2:0.5 one per step from 1 to 2 by 0.5, so 4 rows with ranges
		// 3.0, 1.0, 1.5 and 2.0.
		assertEquals(4, table.getItemCount());
		assertEquals(List.of("3.0", "1.0", "1.5", "2.0"), List.of(cell(0, 3), cell(1, 3), cell(2, 3), cell(3, 3)));

		table.setSelection(0);
		answer("Edit node", "Near", "3");
		click(plugin.editNodeButton);
		assertEquals("Near", cell(0, 0));
		// Cancel in the edit dialog keeps the name Near.
		answer("Edit node", "Far", "");
		click(plugin.editNodeButton);
		assertEquals("Near", cell(0, 0));
		table.setSelection(3);
		click(plugin.deleteNodeButton);
		assertEquals(3, table.getItemCount());

		// timeout_multiplier belongs to OTAP; the scales must leave it at 2.
		Settings.instance().putInt(SettingsKey.timeout_multiplier, 2);
		plugin.packetScale.setSelection(1);
		click(plugin.packetScale);
		// Packet scale position 1 gives a target of 100 packets.
		assertEquals(100, plugin.packetTarget);
		plugin.timeScale.setSelection(3);
		click(plugin.timeScale);
		// Time scale position 3 gives 90 seconds, shown as 1:30.
		assertEquals("Time: 1:30", plugin.timeLabel.getText());
		plugin.timeScale.setSelection(0);
		click(plugin.timeScale);
		assertEquals(2, Settings.instance().getInt(SettingsKey.timeout_multiplier), "OTAP's setting");

		table.setSelection(0);
		click(plugin.selectNodeButton);
		// Select with no row selected keeps the selected node
		table.deselectAll();
		click(plugin.selectNodeButton);
		assertEquals("selected", plugin.nodeList.nodes.get(0).comment);
		table.setSelection(0);
		click(plugin.startRecordButton);
		// Status column 6 reads Recording until the target or time limit ends it.
		assertEquals("Recording", cell(0, 6));
		node.command("range 3 5");
		// The node streams 3-meter ranges; the status returns to Selected once 100 packets are
		// counted, with a mean near 3.
		waitFor(() -> cell(0, 6).equals("Selected"));
		node.command("range off");
		assertEquals("100", cell(0, 5));
		assertEquals(3.0, Double.parseDouble(cell(0, 4)), 0.1);
		// The range packets also show in the Serial Monitor.
		assertTrue(window.getSerialMonitorPlugin().outputText.getText().contains("Range = 3."));

		File csv = new File(dir, "near.csv");
		assertTrue(new DistanceCsvWriter().exportDistances(plugin.nodeList.nodes.get(0), csv));
		assertEquals(101, Files.readAllLines(csv.toPath()).size());
		// Export returns false when the target folder does not exist.
		assertFalse(new DistanceCsvWriter().exportDistances(plugin.nodeList.nodes.get(0), new File(dir, "missing/near.csv")));

		// Reset zeroes the packet count and the mean range.
		click(plugin.resetNodeButton);
		assertEquals("0", cell(0, 5));
		assertEquals("0.0", cell(0, 4));
	}

	static MessagePacket range(float meters, int length) {
		// Payload: two longs, then the range as a float at offset 16, 20 bytes in all; a length of
		// 24 pads it with 4 zero bytes.
		return new MessagePacket(77, ByteBuffer.allocate(length).putLong(1).putLong(2).putFloat(meters).array());
	}

	@Test
	void recordingStopsAtThePacketTargetOrTheTimeLimit() {
		// A bare record with an empty table row is enough to select.
		plugin.nodeList.nodes.add(new DeviceRecord());
		new TableItem(table, SWT.NONE);
		table.setSelection(0);
		click(plugin.selectNodeButton);
		DeviceRecord row = plugin.nodeList.nodes.get(0);

		// the target counts non-negative ranges of 20-byte packets only; the packet after it stops
		plugin.packetTarget = 2;
		click(plugin.startRecordButton);
		plugin.receivePacket(range(-1f, 20));
		plugin.receivePacket(range(1f, 20));
		plugin.receivePacket(range(9f, 24));
		plugin.receivePacket(range(2f, 20));
		assertEquals("Recording", row.comment);
		// Reaching the target does not stop at once; this next packet turns the status back to
		// Selected.
		plugin.receivePacket(range(5f, 20));
		assertEquals("Selected", row.comment);
		assertEquals(2, row.packetCount);
		// The mean is (1 + 2) / 2 over the two counted packets; -1, the 24-byte packet and the
		// stopping packet are not counted.
		assertEquals(1.5, row.meanRange);
		assertEquals(3, row.entries.size());

		// a time limit stops by itself; 0 means none
		plugin.packetTarget = 1000;
		plugin.durationSeconds = 1;
		long started = System.currentTimeMillis();
		click(plugin.startRecordButton);
		waitFor(() -> row.comment.equals("Selected"));
		// With a 1 s limit recording ends by itself no sooner than a second after the start.
		assertTrue(System.currentTimeMillis() - started >= 1000);

		plugin.durationSeconds = 0;
		click(plugin.startRecordButton);
		long end = System.currentTimeMillis() + 1500;
		waitFor(() -> System.currentTimeMillis() > end);
		// With duration 0 it is still recording after 1.5 s.
		assertEquals("Recording", row.comment);
	}
}
