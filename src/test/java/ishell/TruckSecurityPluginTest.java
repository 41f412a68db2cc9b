/*
 * All four tests share one ProgramFixture, opened once in start() and closed in stop(), with
 * TruckStandIn handling the node's truck commands. They run in @Order sequence, 1 to 4, not in
 * source order. Before pressing Associate, each tells the base and the lock to answer, stay silent
 * or decline. An appender collects the plugin's log messages in logged, and coloured() reads the
 * panel's styled text, so the tests can assert both what was logged and how status lines were
 * coloured. receive() hands packets straight to receivePacket, which lets tests choose the sender.
 */
package ishell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ishell.device.MessagePacket;
import ishell.plugins.Plugin;
import ishell.util.TimeDiff;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import standin.TruckStandIn;

/**
 * The truck security plugin, activated in the main window, against the stand-in base
 * station (0x5555) and lock (0x21) behind the gateway.
 * Ordered so that no test sees late answers to an earlier one's requests.
 */
@TestMethodOrder(OrderAnnotation.class)
class TruckSecurityPluginTest {

	static final ProgramFixture f = new ProgramFixture();
	static TruckSecurityPlugin plugin;
	static TruckPanel panel;
	/**
	 * A synchronized list, so appends from whichever thread logs do not race with the tests'
	 * contains() calls.
	 */
	static final List<String> logged = Collections.synchronizedList(new ArrayList<String>());

	@BeforeAll
	static void start() throws Exception {
		Logger.getLogger(TruckSecurityPlugin.class).addAppender(new AppenderSkeleton() {
			protected void append(LoggingEvent e) {
				logged.add(e.getRenderedMessage());
			}

			public void close() {
			}

			public boolean requiresLayout() {
				return false;
			}
		});
		f.openWithNode();
		f.node.addHandler(new TruckStandIn(f.node, 100));
		plugin = f.activate(TruckSecurityPlugin.class);
		panel = plugin.statusReporter;
		f.connect(true);
	}

	@AfterAll
	static void stop() {
		// The node stops first, so no new status lines are produced during the wait below.
		f.node.stop();
		// let the status lines still on their way reach the log before it closes
		long end = System.currentTimeMillis() + 500;
		f.waitFor(() -> System.currentTimeMillis() > end);
		f.stop();
	}

	/** Text of the log lines shown in the given colour */
	static String coloured(int colour) {
		StringBuilder s = new StringBuilder();
		for (StyleRange r : panel.logText.getStyleRanges()) {
			// This identity comparison matches only ranges styled with the same Color object that
			// the Display returns for that system colour.
			if (r.foreground == f.display.getSystemColor(colour)) {
				s.append(panel.logText.getTextRange(r.start, r.length));
			}
		}
		return s.toString();
	}

	static void pressAssociate() {
		// notifyListeners fires the Selection listeners even when the button is disabled, which
		// the second press in the association test relies on.
		panel.associateButton.notifyListeners(SWT.Selection, new Event());
	}

	static boolean idle() {
		// Tests wait for this state (no association, button labelled Associate and enabled) so
		// that the next test starts clean.
		return plugin.association == null && panel.associateButton.getText().equals("Associate")
				&& panel.associateButton.isEnabled();
	}

	@Test
	@Order(1)
	void statusLinesShowTheirValuesInColourAndClearEmptiesTheLog() {
		// The wait needs both a red line with Io0=1 and a green line with lockState=1 to have
		// appeared before the text is checked.
		f.waitFor(() -> coloured(SWT.COLOR_RED).contains("Io0=1") && coloured(SWT.COLOR_GREEN).contains("lockState=1"));
		String text = panel.logText.getText();
		// (?s) lets .* cross newlines, so each pattern matches one complete line anywhere in the
		// log.
		assertTrue(text.matches("(?s).*Base\\[0x5555\\]: V=\\d+, Lock=0x\\w+, Io0=0, Io1=0, trailerMV=\\d+, trailerThresh=10500\n.*"));
		assertTrue(text.matches("(?s).*Lock\\[0x21\\]: V=\\d+, Truck=0x\\w+, lockState=0\n.*"));
		// Lines with both inputs at 0, or lockState=0, must not take the highlight colour.
		assertFalse(coloured(SWT.COLOR_RED).contains("Io0=0, Io1=0"));
		assertFalse(coloured(SWT.COLOR_GREEN).contains("lockState=0"));

		// The Clear button is found by its tooltip among the tab's toolbars, not by its position.
		Composite tab = (Composite) plugin.getTabItem(plugin.getName()).getControl();
		for (Control c : tab.getChildren()) {
			if (c instanceof ToolBar) {
				for (ToolItem item : ((ToolBar) c).getItems()) {
					if ("Clear log window".equals(item.getToolTipText())) {
						item.notifyListeners(SWT.Selection, new Event());
					}
				}
			}
		}
		assertEquals("", panel.logText.getText());
	}

	@Test
	@Order(4)
	void associateWaitsForBothConfirmsAndRefusesASecond() {
		// The base answers and the lock stays silent, so the association waits with one confirm
		// still missing.
		f.node.command("truck base answer");
		f.node.command("truck lock silent");
		pressAssociate();
		LinkState running = plugin.association;
		// The button reading Please wait while the status label reads Done marks a request that
		// was sent and is awaiting replies.
		f.waitFor(() -> panel.associateButton.getText().equals("Please wait") && panel.statusLabel.getText().equals("Done"));
		assertFalse(panel.associateButton.isEnabled());
		assertEquals("Waiting...", panel.detailLabel.getText());

		// A second press while running must leave the same LinkState in place and log a refusal.
		pressAssociate();
		assertSame(running, plugin.association);
		assertTrue(logged.contains("Already running an association. Can not start another one."));

		f.node.command("truck lock answer");
		f.waitFor(TruckSecurityPluginTest::idle);
		// The finished LinkState still reports isActive() after plugin.association has been
		// cleared.
		assertTrue(running.isActive());
		// the lock now reports the truck as its partner
		f.waitFor(() -> panel.logText.getText().contains("Lock[0x21]: V=") && panel.logText.getText().contains("Truck=0x5555"));
	}

	@Test
	@Order(3)
	void aDecliningSideTimesOutAfter20sWithTheFailureLogged() {
		f.node.command("truck base answer");
		// With the base answering and the lock declining, only truckAssociated can become true.
		f.node.command("truck lock decline");
		pressAssociate();
		f.waitFor(() -> logged.contains("Lock[0x21] declined association") && plugin.association.truckAssociated);
		assertFalse(plugin.association.lockAssociated);
		// the association started 20 s ago, as far as the plugin can tell
		plugin.association.timeDiff = new TimeDiff() {
			public long ms() {
				return super.ms() + 20000;
			}
		};
		// The message gives each side's address as 16 hex digits plus its confirm flag: false for
		// the lock, true for the truck.
		f.waitFor(() -> panel.logText.getText().contains("Association failed due to a timeout, "
				+ "lock(0x0000000000000021,false) with truck(0x0000000000005555,true) done."));
		f.waitFor(TruckSecurityPluginTest::idle);
	}

	/** A radio packet from src as the gateway hands it to the plugin */
	static void receive(int src, int... content) {
		// Bytes 0 and 1 stay zero, bytes 2 and 3 hold src big-endian, byte 4 holds the content
		// length, and the content follows; receive(0x21, 104, 1) builds 00 00 00 21 02 68 01.
		byte[] raw = new byte[5 + content.length];
		raw[2] = (byte) (src >> 8);
		raw[3] = (byte) src;
		raw[4] = (byte) content.length;
		for (int i = 0; i < content.length; i++) {
			raw[5 + i] = (byte) content[i];
		}
		((Plugin) plugin).receivePacket(new MessagePacket(106, raw));
	}

	@Test
	@Order(2)
	void confirmsCountOnlyFromTheTwoSidesAndTheSecondEndsTheAssociation() {
		// Both sides stay silent, so only the packets injected below can confirm.
		f.node.command("truck base silent");
		f.node.command("truck lock silent");
		// A confirm that arrives while no association runs is ignored.
		receive(0x5555, 104, 1);
		assertNull(plugin.association);

		pressAssociate();
		LinkState running = plugin.association;
		// A confirm from an address that is neither side is logged and sets no flag.
		receive(0x1234, 104, 1);
		assertTrue(logged.contains("Received unexpected association message from 0x1234"));
		receive(0x21, 104, 1);
		assertTrue(running.lockAssociated);
		assertFalse(running.truckAssociated);
		assertSame(running, plugin.association);
		// The second confirm, from the base, completes the association and clears
		// plugin.association immediately.
		receive(0x5555, 104, 1);
		assertNull(plugin.association);
		assertTrue(running.isActive());
		f.waitFor(TruckSecurityPluginTest::idle);
	}
}
