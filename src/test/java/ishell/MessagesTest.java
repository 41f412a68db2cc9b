/*
 * Exercises the Send message dialog, opened before each test from the Serial Monitor toolbar, and
 * its message history against a node that records what it receives. Sending is checked by counting
 * received lines that carry the expected type, length and hex bytes. The tests cover hex input and
 * .bin file payloads, sending again from the history, title validation with auto titles, OK and
 * Close, and destination addresses as space-separated hex pairs kept in the settings. The static
 * MainDialog.window holds the open dialog, which start keeps in dialog.
 */
package ishell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ishell.util.Settings;
import ishell.util.Settings.SettingsKey;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Send message from the Serial Monitor's toolbar to the stand-in, the history sending a
 * message again; then the title and address rules.
 */
class MessagesTest extends ProgramFixture {

	MainDialog dialog;

	@BeforeEach
	void start() throws Exception {
		openWithNode();
		// The toolbar is the first child of the grandparent of the Serial Monitor output text.
		ToolBar bar = (ToolBar) window.getSerialMonitorPlugin().outputText.getParent().getParent().getChildren()[0];
		for (ToolItem item : bar.getItems())
			if (item.getText().equals("Send message"))
				click(item);
		// Clicking Send message sets the static MainDialog.window, read here to reach the dialog.
		dialog = (MainDialog) MainDialog.window;
	}

	/** The button of that text in the shell */
	static Button button(Composite parent, String text) {
		// Depth-first through nested composites, with & mnemonics removed before comparing; null
		// when no button matches.
		for (Control c : parent.getChildren()) {
			if (c instanceof Button && ((Button) c).getText().replace("&", "").equals(text))
				return (Button) c;
			Button b = c instanceof Composite ? button((Composite) c, text) : null;
			if (b != null)
				return b;
		}
		return null;
	}

	/**
	 * Counting matching lines shows whether a message arrived once or again.
	 */
	long received(String part) {
		return node.received().stream().filter(l -> l.contains(part)).count();
	}

	MessageHistory openHistory() {
		// Non-blocking so the click returns and the history can be driven.
		dialog.history.setBlockOnOpen(false);
		click(button(dialog.getShell(), "History..."));
		return dialog.history;
	}

	@Test
	void messagesAndBinPayloadsAreSentStoredAndSentAgain() throws Exception {
		connect(true);
		// The first hex byte is the type, 6d = 109, and the rest the payload, giving len=2
		// hex=0102.
		dialog.inputText.setText("6d 01 02");
		click(dialog.sendButton);
		waitFor(() -> received("type=109") == 1);
		assertEquals(1, received("len=2 hex=0102"));

		Path bin = Files.write(Files.createTempFile("message", ".bin"), new byte[] { 1, 0x10, 2 });
		// With the file source selected, 6c = 108 is the type and the payload comes from the file,
		// giving len=3 hex=011002.
		dialog.inputText.setText("6c");
		dialog.sourceButton.setSelection(true);
		dialog.pathField.setText(bin.toString());
		click(dialog.sendButton);
		waitFor(() -> received("type=108") == 1);
		assertEquals(1, received("len=3 hex=011002"));

		MessageHistory history = openHistory();
		// Auto titles number the messages in sending order.
		assertEquals(List.of("Message 1", "Message 2"), List.of(history.itemList.getItems()));
		history.itemList.select(1);
		// select fires no event, so Selection is sent to fill the detail text with the second
		// message's bytes.
		history.itemList.notifyListeners(SWT.Selection, new Event());
		assertTrue(history.detailText.getText().endsWith("01 10 02"), history.detailText.getText());
		click(button(history.getShell(), "Start"));
		// Start sends the selected message again, so its payload is now received twice.
		waitFor(() -> received("len=3 hex=011002") == 2);
	}

	@Test
	void usedOrEmptyTitlesAreRefused() {
		dialog.inputText.setText("05 01");
		dialog.inputText.notifyListeners(SWT.FocusOut, new Event());
		dialog.titleText.setText("ping");
		click(dialog.sendButton);
		// Sending stored the message as ping, and the suggested auto title is Message 1.
		assertEquals("Message 1", dialog.suggestionLabel.getText());
		dialog.titleText.setText("ping");
		// Reusing ping turns the field red and disables both Send and OK.
		assertEquals(new RGB(255, 0, 0), dialog.titleText.getBackground().getRGB());
		assertFalse(dialog.sendButton.isEnabled() || dialog.okButton.isEnabled());
		dialog.titleText.setText("");
		// An empty title is allowed while auto titles are on.
		assertTrue(dialog.sendButton.isEnabled() && dialog.okButton.isEnabled());
		dialog.autoTitleCheck.setSelection(false);
		click(dialog.autoTitleCheck);
		// With auto titles off, an empty title is invalid and Send is disabled.
		assertFalse(dialog.history.isValidTitle("") || dialog.sendButton.isEnabled());
		// The validator returns an error text for a title already in use.
		assertEquals("A message with this title already exists.", new TitleValidator(dialog.history).isValid("ping"));

		// OK stores and closes; Close empties the fields
		dialog.titleText.setText("pong");
		click(dialog.okButton);
		assertNull(MainDialog.window);
		// Titles are kept in the order they were stored.
		assertEquals(List.of("ping", "pong"), List.copyOf(dialog.history.messages.keySet()));
		dialog.open();
		// After OK the fields keep their text; after Close they are emptied and auto title is
		// selected again.
		assertEquals("05 01", dialog.inputText.getText());
		click(button(dialog.getShell(), "Close"));
		dialog.open();
		assertEquals("", dialog.inputText.getText());
		assertTrue(dialog.autoTitleCheck.getSelection());
	}

	@Test
	void addressesMustBeHexPairsAndAreKept() throws Exception {
		connect(true);
		MessageHistory history = openHistory();
		// 2ag is not a hex pair, so OK, Reset and Apply turn off and the field turns red.
		history.addressText.setText("00 2ag");
		waitFor(() -> !history.okButton.isEnabled());
		assertFalse(history.resetButton.isEnabled() || history.applyButton.isEnabled());
		assertEquals(new RGB(255, 0, 0), history.addressText.getBackground().getRGB());
		history.addressText.setText("00 2a");
		waitFor(() -> history.applyButton.isEnabled());
		click(history.applyButton);
		// Applying 00 2a stores 0x2a = 42 as main_node, and the next message is received from 42.
		assertEquals(42, Settings.instance().getInt(SettingsKey.main_node));
		// Type 5 with the single payload byte 07.
		dialog.inputText.setText("05 07");
		click(dialog.sendButton);
		waitFor(() -> received("type=5 from=42 len=1 hex=07") == 1);

		// normalize trims, lowercases and joins pairs with single spaces; pairs not separated, or
		// a one-digit group, give null.
		assertEquals("0a 1b", MacAddressDialog.normalize(" 0A \t1b "));
		assertNull(MacAddressDialog.normalize("0a1b"));
		assertNull(MacAddressDialog.normalize("0a 1"));
		MacAddressDialog addresses = new MacAddressDialog(history.getShell(), history);
		addresses.setBlockOnOpen(false);
		addresses.open();
		// A one-digit group keeps OK off.
		addresses.addressText.setText("12 3");
		assertFalse(button(addresses.getShell(), "OK").isEnabled());
		addresses.addressText.setText("12  AB");
		click(button(addresses.getShell(), "OK"));
		// OK writes the normalized address into the history field and saves it in message_history.
		assertEquals("12 ab", history.addressText.getText());
		String file = Files.readString(Path.of(System.getProperty("user.home"), ".ishell.properties"));
		assertTrue(file.contains("message_history=12 ab"), file);

		addresses.open();
		assertEquals(List.of("12 ab"), List.of(addresses.historyCombo.getItems()));
		Button clear = button(addresses.getShell(), "Clear");
		addresses.addressText.setText("00 01");
		// Clear stays off until an entry from the combo is selected; it then empties both the
		// combo and the setting.
		assertFalse(clear.isEnabled());
		addresses.historyCombo.select(0);
		addresses.historyCombo.notifyListeners(SWT.Selection, new Event());
		click(clear);
		assertEquals(0, addresses.historyCombo.getItemCount());
		assertEquals("", Settings.instance().get(SettingsKey.message_history));
		addresses.close();
	}
}
