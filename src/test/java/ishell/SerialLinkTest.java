/*
 * The test sends a framed text packet through the socat pair and expects it in the Serial Monitor
 * with a channel prefix. It then checks that plain-text mode shows raw lines and that the reset
 * action logs a DTR pulse.
 */
package ishell;

import static org.junit.jupiter.api.Assertions.assertTrue;

import ishell.device.MessageMode;
import ishell.util.Logging;
import ishell.util.Settings;
import ishell.util.Settings.SettingsKey;

import java.io.StringWriter;

import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.jupiter.api.Test;

/**
 * Connect to the serial port; packets and plain text reach the Serial Monitor; reset device.
 */
class SerialLinkTest extends SerialNodeFixture {

	@Test
	void packetsPlainTextAndReset() {
		connect(true);
		SerialMonitorPlugin monitor = window.getSerialMonitorPlugin();
		node.command("text 2 hello serial");
		waitFor(() -> monitor.outputText.getText().contains("[ch 2] hello serial"));

		new PlainTextModeAction().run();
		node.command("plain just text");
		waitFor(() -> monitor.outputText.getText().contains("just text"));
		// Packet mode is put back in the shared settings so that later tests do not start in
		// plain-text mode.
		Settings.instance().putInt(SettingsKey.message_mode, MessageMode.PACKETS.ordinal());

		StringWriter log = new StringWriter();
		Logging.get(SerialTransport.class).addAppender(new WriterAppender(new SimpleLayout(), log));
		new ResetDeviceAction().run();
		assertTrue(log.toString().contains("Reset pulse on DTR"), log.toString());
	}
}
