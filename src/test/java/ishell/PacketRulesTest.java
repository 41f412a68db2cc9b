/*
 * Checks the gateway link and packet dispatch without the main window. A private PluginManager and
 * PluginTabs host Capture plugins that record what they receive. One test sends a packet through
 * SocketTransport to a local echo server and expects it back intact, then sends again with the
 * DebugNodeFilter narrowed. The other tests dispatch packets by type and check how the filter
 * parses node ranges.
 */
package ishell;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ishell.device.MessagePacket;
import ishell.plugins.Plugin;
import ishell.plugins.PluginManager;
import ishell.util.Settings;
import ishell.util.Settings.SettingsKey;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The rules the gateway link rests on: framing both ways, the debug node filter, dispatch by type.
 */
class PacketRulesTest {

	Display display = new Display();
	/**
	 * A separate manager instance, so the captures registered here are kept apart from the
	 * application's plugins.
	 */
	PluginManager manager = new PluginManager(null);
	PluginTabs tabs = new PluginTabs(new Shell(display), manager);

	@AfterEach
	void dispose() {
		display.dispose();
	}

	/**
	 * Records each packet it receives. init's array names the packet types it wants, and null
	 * takes every type, as packetsGoToActivePluginsOfTheirType shows.
	 */
	class Capture extends Plugin {
		final int[] types;
		final List<MessagePacket> got = new CopyOnWriteArrayList<MessagePacket>();

		Capture(int... types) {
			this.types = types;
			// Registration happens here, but a capture gets packets only after activate().
			manager.register(this);
		}

		void activate() {
			setTabView(tabs);
			manager.activatePlugin(this);
		}

		public int[] init() {
			return types;
		}

		public void receivePacket(MessagePacket packet) {
			got.add(packet);
		}

		public void shutdown() {
		}

		public String getName() {
			// hashCode keeps the names of several captures in one manager apart.
			return "Capture" + hashCode();
		}

		public String getDescription() {
			return "";
		}
	}

	@Test
	void framesSurviveTheGatewayBothWaysAndOnlyDebugNodesPass() throws Exception {
		Capture capture = new Capture((int[]) null);
		capture.activate();
		// The gateway's frames look alike both ways, so an echo brings the sent packet back.
		ServerSocket echo = new ServerSocket(0);
		Thread echoing = new Thread(() -> {
			try (Socket s = echo.accept(); InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
				// Copies everything read back to the sender until the socket closes. Errors after
				// the close are ignored.
				in.transferTo(out);
			} catch (Exception e) {
			}
		});
		echoing.start();
		Settings.instance().putInt(SettingsKey.socket_port, echo.getLocalPort());
		SocketTransport transport = SocketTransport.create();
		transport.connect();

		// The payload holds 0x10 three times among other low byte values. The equality check below
		// shows that content with these values comes back unchanged.
		byte[] payload = { 0x10, 0x02, 0x10, 0x10, 0x03, 0x41 };
		transport.send(new MessagePacket(104, payload));
		long end = System.currentTimeMillis() + 5000;
		// Polls for up to 5 seconds. get(0) below fails if nothing arrived.
		while (capture.got.isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertEquals(104, capture.got.get(0).getType());
		assertArrayEquals(payload, capture.got.get(0).getContent());

		// DebugNodeFilter is one shared instance, so the range set here stays in force until '*'
		// is applied again below.
		DebugNodeFilter.getInstance().applyRanges("5-7");
		transport.send(new MessagePacket(104, payload));
		Thread.sleep(500);
		// Half a second passes with no second packet captured, because the echoed packet's node is
		// outside 5 to 7.
		assertEquals(1, capture.got.size());
		assertTrue(transport.isConnected(), "heartbeats still keep the link");
		DebugNodeFilter.getInstance().applyRanges("*");
		transport.disconnect();
		echo.close();
	}

	@Test
	void packetsGoToActivePluginsOfTheirType() {
		Capture all = new Capture((int[]) null);
		Capture five = new Capture(5);
		Capture inactive = new Capture(104);
		all.activate();
		five.activate();
		manager.dispatch(new MessagePacket(104, new byte[] { 1 }));
		manager.dispatch(new MessagePacket(5, new byte[] { 2 }));
		assertEquals(2, all.got.size());
		assertEquals(5, five.got.get(0).getType());
		assertEquals(1, five.got.size());
		assertTrue(inactive.got.isEmpty());
	}

	@Test
	void debugNodeRanges() {
		DebugNodeFilter filter = DebugNodeFilter.getInstance();
		// Spaces are accepted. '-3' covers 0 to 3, and '60000-' covers 60000 up to 65535, as the
		// checks below show.
		assertTrue(filter.validate("10-15, 20,-3,60000-"));
		filter.applyRanges("10-15, 20,-3,60000-");
		assertTrue(filter.isDebugNode(10) && filter.isDebugNode(15) && filter.isDebugNode(20));
		assertTrue(filter.isDebugNode(0) && filter.isDebugNode(3) && filter.isDebugNode(65535));
		assertFalse(filter.isDebugNode(16) || filter.isDebugNode(4) || filter.isDebugNode(59999));

		// A range written high to low is refused, and getError names both ends.
		assertFalse(filter.validate("15-10"));
		assertEquals("10 smaller than 15. Change order.", filter.getError());
		assertFalse(filter.validate("70000"));
		// Applying the refused '1,*' anyway leaves node 1 outside the debug nodes. Only '*' on its
		// own makes every node, such as 12345, a debug node.
		assertFalse(filter.validate("1,*"));
		filter.applyRanges("1,*");
		assertFalse(filter.isDebugNode(1));
		filter.applyRanges("*");
		assertTrue(filter.isDebugNode(12345));
	}
}
