/*
 * Tests how the OTAP plugin resends data packets and gives up on a node, without a gateway. A
 * NullDevice override decodes each message the plugin sends, and answer() feeds NodeRecords back
 * through PluginManager.dispatch as if they came from nodes. Setup opens the window, finds the
 * registered OtapPlugin, runs presence so two nodes appear, checks both and starts sending a
 * 200-byte image. Each test therefore begins with the plugin working on node 0x2001, with
 * max_retries set to 1.
 */
package ishell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ishell.device.MessagePacket;
import ishell.device.iSenseDevice;
import ishell.plugins.PluginManager;
import ishell.util.Settings;
import ishell.util.Settings.SettingsKey;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The retry and timeout rules of the OTAP transfer, with the nodes' answers made here and the
 * plugin's messages caught at the device.
 */
class OtapRetryTest {

	Display display;
	MainWindow window;
	OtapPlugin otap;
	/** The plugin's messages to single nodes: {dest, header, sequence, flags} */
	final List<long[]> sent = new CopyOnWriteArrayList<long[]>();

	@BeforeEach
	void start() throws Exception {
		File file = File.createTempFile("otap", ".bin");
		file.deleteOnExit();
		Files.write(file.toPath(), new byte[200]);
		Settings.instance().put(SettingsKey.otap_file, file.getPath());
		// With one retry, the second answer in a row that shows no progress already ends a node.
		Settings.instance().putInt(SettingsKey.max_retries, 1);
		display = new Display();
		window = new MainWindow();
		window.setBlockOnOpen(false);
		window.open();
		iSenseDevice.setISenseDevice(new NullDevice() {
			@Override
			public void send(MessagePacket packet) {
				byte[] raw = packet.getContent();
				// Bytes 0 and 1 hold the destination, and the message starts at byte 5. After its
				// 35-bit type code come header (8 bits), sequence (11), a 7-bit length field
				// skipped below, and flags (8).
				BitReader r = new BitReader(java.util.Arrays.copyOfRange(raw, 5, raw.length));
				r.readBits(35);
				long[] m = { (raw[0] & 0xff) << 8 | raw[1] & 0xff, r.readBits(8), r.readBits(11), 0 };
				r.readBits(7);
				m[3] = r.readBits(8);
				// Destination 0xffff is not recorded, so data() sees only messages addressed to
				// one node.
				if (m[0] != 0xffff) {
					sent.add(m);
				}
			}
		});
		for (Object p : PluginManager.getInstance().getPlugins()) {
			if (p instanceof OtapPlugin) {
				otap = (OtapPlugin) p;
			}
		}
		otap.setTabView(window.tabs);
		PluginManager.getInstance().activatePlugin(otap);
		otap.view.presenceButton.notifyListeners(SWT.Selection, new Event());
		// Each node answers presence once. Row 0 becomes 0x2001 and row 1 becomes 0x2002, as the
		// row checks in the tests rely on.
		answer(0x2001, 1, 0, 200);
		answer(0x2002, 1, 0, 90);
		waitFor(() -> otap.view.tableViewer.getTable().getItemCount() == 2);
		// Child 2 of the action button's parent checks all rows, so the transfer covers both
		// nodes, one after the other.
		otap.view.actionButton.getParent().getChildren()[2].notifyListeners(SWT.Selection, new Event());
		otap.view.actionButton.notifyListeners(SWT.Selection, new Event());
	}

	@AfterEach
	void stop() {
		window.close();
		display.dispose();
	}

	void waitFor(BooleanSupplier condition) {
		// Pumps SWT events until the condition holds or 10 seconds pass. The 20 ms no-op timer
		// wakes display.sleep, so the condition is checked again even when no event arrives.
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

	/** A NodeRecord from the node, as the gateway hands it on */
	void answer(int src, int flags, int count, int... values) {
		// Writes the NodeRecord bit layout that OtapCodecTest decodes: the 35-bit type code, a
		// zero timestamp, flags, count, the number of values in 7 bits and each value in 8 bits.
		BitWriter w = new BitWriter();
		w.writeBits(0x6, 8);
		w.writeBits(0x464234, 24);
		w.writeBits(3, 3);
		w.writeBits(0, 32);
		w.writeBits(flags, 8);
		w.writeBits(count, 11);
		w.writeBits(values.length, 7);
		for (int v : values) {
			w.writeBits(v, 8);
		}
		w.flush();
		byte[] record = w.out.toByteArray();
		// A five-byte prefix precedes the record: bytes 2 and 3 carry the source high byte first,
		// byte 4 the record length, and bytes 0 and 1 stay zero. For src 0x2001 this gives 0, 0,
		// 0x20, 0x01, length.
		byte[] raw = new byte[5 + record.length];
		raw[2] = (byte) (src >> 8);
		raw[3] = (byte) src;
		raw[4] = (byte) record.length;
		System.arraycopy(record, 0, raw, 5, record.length);
		// The tests call data() straight after answer(), so they need the plugin to have handled
		// the record and sent its replies by the time dispatch returns.
		PluginManager.getInstance().dispatch(new MessagePacket(106, raw));
	}

	/** The data packet numbers sent since the last call, the one asking for status marked '?' */
	String data() {
		StringBuilder s = new StringBuilder();
		for (long[] m : sent) {
			// Header 3 marks a data packet, shown by its sequence number with '?' when flags is 1.
			// Any other header is shown as init plus the destination in hex, e.g. init2001.
			s.append(m[1] == 3 ? m[2] + (m[3] == 1 ? "? " : " ") : "init" + Long.toHexString(m[0]) + " ");
		}
		sent.clear();
		return s.toString().trim();
	}

	@Test
	void resendsMissingPacketsAndFailsWithoutProgress() {
		// With multiplier 10, every step below is driven by an answer rather than by a timeout.
		Settings.instance().putInt(SettingsKey.timeout_multiplier, 10);
		assertEquals("init2001", data());
		// The 200-byte image is 4 packets of up to 64 bytes, numbered 0 to 3, and the last one
		// sent asks for status.
		answer(0x2001, 3, 4);
		assertEquals("0 1 2 3?", data());
		// An answer with flags 2 lists the packets still missing, here 1 and 3. Those are sent
		// again, the last again asking for status.
		answer(0x2001, 2, 0, 1, 3);
		assertEquals("1 3?", data());
		// The same missing list a second time counts as no progress and uses up the one retry.
		answer(0x2001, 2, 0, 1, 3);
		assertEquals("Node 0x2001: retry 1 of 1", otap.statusText());
		assertEquals("1 3?", data());
		// A shorter list counts as progress, so the retry count starts over. Two more answers
		// naming only packet 3 then exhaust it, and the plugin moves on to 0x2002.
		answer(0x2001, 2, 0, 3);
		assertEquals("3?", data());
		answer(0x2001, 2, 0, 3);
		assertEquals("3?", data());
		answer(0x2001, 2, 0, 3);
		assertEquals("init2002", data());
		waitFor(() -> "failed after 1 retries".equals(otap.view.tableViewer.getTable().getItem(0).getText(1)));
		answer(0x2002, 3, 4);
		// An empty missing list completes the node. Its four packets were already in sent from the
		// answer before.
		answer(0x2002, 2, 0);
		assertEquals("0 1 2 3?", data());
		waitFor(() -> "100%".equals(otap.view.tableViewer.getTable().getItem(1).getText(1)));
		assertEquals(OtapPlugin.State.None, otap.getState());
	}

	@Test
	void asksAgainAfterTheScaledTimeout() {
		// With multiplier 2, the plugin waits at least 1000 ms for a status answer before asking
		// again with the last packet. It waits as long again before giving up, since max_retries
		// is 1.
		Settings.instance().putInt(SettingsKey.timeout_multiplier, 2);
		answer(0x2001, 3, 4);
		long answeredAt = System.currentTimeMillis();
		// Clears the four packets sent on the answer, so the wait below ends only on the repeat.
		data();
		waitFor(() -> !sent.isEmpty());
		assertTrue(System.currentTimeMillis() - answeredAt >= 1000);
		assertEquals("3?", data());
		waitFor(() -> !sent.isEmpty());
		assertTrue(System.currentTimeMillis() - answeredAt >= 2000);
		assertEquals("init2002", data());
	}
}
