/*
 * Opens the main window on a test gateway node and checks the traffic through it. It covers the
 * Serial Monitor's text, clearing, log file and plain text mode, and the answers from the time
 * sync, sequential and audio plugins. It also checks reconnecting after the gateway returns, while
 * a disconnect by hand stays down.
 */
package ishell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ishell.device.MessageMode;
import ishell.device.iSenseDevice;
import ishell.gui.SWTAppender;
import ishell.util.Logging;
import ishell.util.Settings;
import ishell.util.Settings.SettingsKey;

import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.NodeStandIn;

/**
 * The main window connected to the stand-in gateway.
 */
class GatewayLinkTest extends ProgramFixture {

	@BeforeEach
	void start() throws Exception {
		openWithNode();
	}

	@Test
	void serialMonitorShowsClearsAndLogsText() throws Exception {
		connect(true);
		SerialMonitorPlugin monitor = window.getSerialMonitorPlugin();
		node.command("text 3 hello node");
		waitFor(() -> monitor.outputText.getText().contains("[ch 3] hello node"));

		new ClearMonitorAction(monitor).run();
		assertEquals("", monitor.outputText.getText());

		File log = new File("target/monitor.log");
		// A PrintWriter buffers, so the file is read only after toggleLogging(false) has ended
		// logging.
		monitor.logWriter = new PrintWriter(log);
		node.command("text 1 into the file");
		waitFor(() -> monitor.outputText.getText().contains("into the file"));
		monitor.toggleLogging(false);
		assertTrue(new String(Files.readAllBytes(log.toPath())).contains("[ch 1] into the file"));

		// The mode is stored as the enum's ordinal. It is set back to PACKETS afterwards because
		// Settings is shared across the whole JVM.
		Settings.instance().putInt(SettingsKey.message_mode, MessageMode.PLAIN_TEXT.ordinal());
		node.sendPlain("plain words");
		waitFor(() -> monitor.outputText.getText().contains("plain words\n"));
		Settings.instance().putInt(SettingsKey.message_mode, MessageMode.PACKETS.ordinal());
	}

	@Test
	void timeSyncSequentialAndAudioAnswer() {
		connect(true);
		activate(TimeSyncPlugin.class);
		activate(SequentialPlugin.class);
		activate(AudioPlugin.class);
		node.command("send 0x6d");
		// Waits for a type=3 line, then for serial=1; by then serial=0 is expected to have arrived
		// already.
		waitFor(() -> node.received().stream().anyMatch(l -> l.contains("type=3 time=")));
		waitFor(() -> node.received().stream().anyMatch(l -> l.contains("serial=1")));
		assertTrue(node.received().stream().anyMatch(l -> l.contains("serial=0")));

		// The sound loads; no sound card here: the plugin logs that and the link goes on.
		SWTAppender audioLog = new SWTAppender();
		// Hooks an appender onto AudioPlugin's log4j category so the error it logs can be read
		// back.
		Logging.get(AudioPlugin.class).addAppender(audioLog);
		node.command("send 110 01");
		waitFor(audioLog::hasMessages);
		assertTrue(audioLog.nextMessage().contains("ERROR AudioPlugin"));
		node.command("text 2 still here");
		waitFor(() -> window.getSerialMonitorPlugin().outputText.getText().contains("still here"));
	}

	@Test
	void reconnectsWhenTheGatewayIsBack() throws Exception {
		connect(true);
		activate(SequentialPlugin.class);
		waitFor(() -> node.received().stream().anyMatch(l -> l.contains("serial=")));
		// The new node reuses the port, so the program's reconnect reaches it.
		int port = node.getPort();
		node.stop();
		waitFor(() -> !iSenseDevice.getISenseDevice().isConnected());
		node = new NodeStandIn(port);
		node.start();
		waitFor(() -> iSenseDevice.getISenseDevice().isConnected());
		node.command("text 4 back again");
		waitFor(() -> window.getSerialMonitorPlugin().outputText.getText().contains("back again"));
		// a failed send (broken pipe) did not end Sequential's timer
		waitFor(() -> node.received().stream().anyMatch(l -> l.contains("serial=")));

		// A disconnect by hand stays: no heartbeat timeout brings the link back.
		SerialToolbarAction connect = new SerialToolbarAction(window.getSerialMonitorPlugin());
		// Running this action while connected disconnects.
		connect.run();
		// Waits 3 s, long enough for any reconnect to have happened.
		long end = System.currentTimeMillis() + 3000;
		waitFor(() -> System.currentTimeMillis() > end);
		assertFalse(iSenseDevice.getISenseDevice().isConnected());
	}
}
