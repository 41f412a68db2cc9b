package ishell;

import ishell.plugins.Plugin;
import ishell.util.Settings;
import ishell.util.Settings.SettingsKey;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * "Message history": the messages stored in this session, listed by title, with their bytes; Start
 * sends the selected one again. Also edits the gateway's destination node (main_node) as hex pairs.
 */
public class MessageHistory extends Dialog {

	static final HexFormat PAIRS = HexFormat.ofDelimiter(" ");

	private static final int RESET_ID = IDialogConstants.CLIENT_ID, APPLY_ID = IDialogConstants.CLIENT_ID + 1;

	/** Characters of an address: space and hex digits, sorted for binarySearch */
	final char[] validChars = " 0123456789ABCDEFabcdef".toCharArray();

	/** Title to message (type byte, then payload) */
	final Map<String, byte[]> messages = new LinkedHashMap<String, byte[]>();

	/** Title to the text detailText shows for it */
	final Map<String, String> contents = new LinkedHashMap<String, String>();

	private final Plugin sender;

	private boolean autoTitle = false;

	List itemList;
	Text detailText;
	Text addressText;
	Button okButton;
	Button resetButton;
	Button applyButton;

	MessageHistory(Shell parent, Plugin sender) {
		super(parent);
		this.sender = sender;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Message history");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		((GridLayout) area.getLayout()).numColumns = 3;

		itemList = new List(area, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
		GridData listData = new GridData(SWT.FILL, SWT.FILL, false, true);
		listData.widthHint = 140;
		listData.heightHint = 160;
		itemList.setLayoutData(listData);
		for (String title : messages.keySet()) {
			itemList.add(title);
		}
		itemList.addListener(SWT.Selection, new ItemSelectionListener(this));

		detailText = new Text(area, SWT.MULTI | SWT.WRAP | SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL);
		GridData detailData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		detailData.widthHint = 320;
		detailText.setLayoutData(detailData);

		Button startButton = new Button(area, SWT.PUSH);
		startButton.setText("Start");
		startButton.setToolTipText("Send the selected message again");
		startButton.addListener(SWT.Selection, new StartTaskListener(this));
		new Label(area, SWT.NONE).setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		new Label(area, SWT.NONE).setText("Destination node:");
		addressText = new Text(area, SWT.BORDER);
		addressText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		addressText.addListener(SWT.Modify,
				e -> addressText.getDisplay().asyncExec(new AddressTextValidator(this)));
		Button addressButton = new Button(area, SWT.PUSH);
		addressButton.setText("Address...");
		addressButton.addListener(SWT.Selection, e -> new MacAddressDialog(getShell(), this).open());
		resetAddress();
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		resetButton = createButton(parent, RESET_ID, "Reset", false);
		applyButton = createButton(parent, APPLY_ID, "Apply", false);
		okButton = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == RESET_ID) {
			resetAddress();
		} else if (buttonId == APPLY_ID) {
			applyAddress();
		} else {
			super.buttonPressed(buttonId);
		}
	}

	@Override
	protected void okPressed() {
		applyAddress();
		super.okPressed();
	}

	/** Shows the stored destination node */
	private void resetAddress() {
		int node = Settings.instance().getInt(SettingsKey.main_node);
		addressText.setText(PAIRS.formatHex(new byte[] { (byte) (node >> 8), (byte) node }));
	}

	/** Stores the destination node in the setting and in the filter the gateway link reads it from */
	private void applyAddress() {
		int node = new BigInteger("0" + addressText.getText().replace(" ", ""), 16).intValue() & 0xffff;
		Settings.instance().putInt(SettingsKey.main_node, node);
		Settings.instance().save();
		DebugNodeFilter.getInstance().setMainNode(node);
	}

	boolean isValidTitle(String title) {
		return new TitleValidator(this).isValid(title) == null && (autoTitle || !title.isEmpty());
	}

	/** While on, a message stored with an empty title takes suggestTitle() */
	void setAutoTitle(boolean on) {
		autoTitle = on;
	}

	/** The first "Message N" not used yet */
	String suggestTitle() {
		int n = 1;
		while (messages.containsKey("Message " + n)) {
			n++;
		}
		return "Message " + n;
	}

	/**
	 * Keeps the message under its title; source names where the payload came from, or is null.
	 */
	void store(String title, byte[] message, String source) {
		if (title.isEmpty() && autoTitle) {
			title = suggestTitle();
		}
		messages.put(title, message);
		contents.put(title, "Type " + (message[0] & 0xff) + " (0x" + PAIRS.toHexDigits(message[0]) + "), "
				+ "payload length " + (message.length - 1) + (source == null ? "" : ", from " + source)
				+ ":\n" + PAIRS.formatHex(message, 1, message.length));
	}

	/** Sends the message (type byte, then payload) through the current device */
	void send(byte[] message) {
		sender.sendPacket(message[0] & 0xff, Arrays.copyOfRange(message, 1, message.length));
	}
}
