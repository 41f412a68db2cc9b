package ishell;

import ishell.plugins.Plugin;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * "Send message": a message of hex pairs (type byte, then payload), or the type byte and the bytes
 * of a .bin file, sent through the current device and stored in the history under a title. A clock
 * shows the seconds since Start.
 */
public class MainDialog extends Dialog {

	private static final int SEND_ID = IDialogConstants.CLIENT_ID, STORE_ID = IDialogConstants.CLIENT_ID + 1,
			HISTORY_ID = IDialogConstants.CLIENT_ID + 2;

	/** The open dialog, null while none is open */
	static Window window;

	/** The stored messages, kept while the program runs */
	final MessageHistory history;

	Text titleText;
	Label suggestionLabel;
	Button autoTitleCheck;
	Text inputText;
	Button sourceButton;
	Text pathField;
	Button sendButton;
	Button okButton;
	private Label timeLabel;

	/** Values of the fields, shown again when the dialog opens again, until Close resets them */
	String lastTitle = "";
	String inputValue = "";
	String binFilePath = "";
	boolean sourceSelected = false;
	boolean autoTitle = true;

	/** Whether the clock runs, and since when */
	boolean running = false;
	private long startTime;
	private final Runnable tick = this::updateTime;

	MainDialog(Shell parent, Plugin sender) {
		super(parent);
		setShellStyle(getShellStyle() & ~SWT.APPLICATION_MODAL | SWT.MODELESS);
		setBlockOnOpen(false);
		history = new MessageHistory(parent, sender);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Send message");
		shell.addListener(SWT.Dispose, e -> window = null);
	}

	@Override
	public int open() {
		window = this;
		return super.open();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		((GridLayout) area.getLayout()).numColumns = 3;

		new Label(area, SWT.NONE).setText("Title:");
		titleText = new Text(area, SWT.BORDER);
		GridData titleData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		titleData.widthHint = 260;
		titleText.setLayoutData(titleData);
		titleText.setText(lastTitle);
		titleText.addModifyListener(new InputValidationListener(this));
		titleText.addFocusListener(new TitleFocusListener(this));
		autoTitleCheck = new Button(area, SWT.CHECK);
		autoTitleCheck.setText("Auto title");
		autoTitleCheck.setToolTipText("A message without a title takes the suggested one");
		autoTitleCheck.setSelection(autoTitle);
		history.setAutoTitle(autoTitle);
		autoTitleCheck.addSelectionListener(new SourceSelectionListener(this));
		autoTitleCheck.addListener(SWT.Selection, e -> validateTitle());

		new Label(area, SWT.NONE).setText("Suggested:");
		suggestionLabel = new Label(area, SWT.NONE);
		suggestionLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		new Label(area, SWT.NONE).setText("Message (hex):");
		inputText = new Text(area, SWT.BORDER);
		inputText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		inputText.setToolTipText("Hex pairs such as 6d 01 02: the type byte, then the payload");
		inputText.setText(inputValue);
		inputText.addFocusListener(new FocusGainedLossListener(this));

		sourceButton = new Button(area, SWT.CHECK);
		sourceButton.setText("Payload from .bin file:");
		sourceButton.setSelection(sourceSelected);
		sourceButton.addFocusListener(new SelectionFocusListener(this));
		pathField = new Text(area, SWT.BORDER);
		pathField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		pathField.setText(binFilePath);

		Button startButton = new Button(area, SWT.PUSH);
		startButton.setText("Start");
		startButton.addSelectionListener(new StartSelectionListener(this));
		Button zeroButton = new Button(area, SWT.PUSH);
		zeroButton.setText("Zero");
		zeroButton.addSelectionListener(new ZeroTimeSelectionListener(this));
		timeLabel = new Label(area, SWT.NONE);
		timeLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		updateTime();
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, HISTORY_ID, "History...", false).addListener(SWT.Selection, e -> history.open());
		sendButton = createButton(parent, SEND_ID, "Send", true);
		okButton = createButton(parent, STORE_ID, IDialogConstants.OK_LABEL, false);
		Button closeButton = createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, false);
		sendButton.addSelectionListener(new BinFilePathListener(this));
		okButton.addSelectionListener(new BinFilePathListener(this));
		sendButton.addListener(SWT.Selection, e -> store(true));
		okButton.addListener(SWT.Selection, e -> {
			if (store(false)) {
				close();
			}
		});
		closeButton.addSelectionListener(new CloseWindowListener(this));
		validateTitle();
	}

	/** Checks the title again (InputValidationListener), as after an edit */
	private void validateTitle() {
		titleText.notifyListeners(SWT.Modify, new Event());
	}

	/**
	 * Sends the message when send is true, and stores it under its title; false when the message is
	 * not hex pairs or the .bin file cannot be read.
	 */
	private boolean store(boolean send) {
		String pairs = MacAddressDialog.normalize(inputText.getText());
		if (pairs == null) {
			MessageDialog.openError(getShell(), "Send message",
					"The message must be hex pairs such as 6d 01 02: the type byte, then the payload.");
			return false;
		}
		byte[] message = MessageHistory.PAIRS.parseHex(pairs);
		String source = null;
		if (sourceButton.getSelection()) {
			try {
				byte[] payload = Files.readAllBytes(Paths.get(binFilePath));
				byte[] type = message;
				message = new byte[payload.length + 1];
				message[0] = type[0];
				System.arraycopy(payload, 0, message, 1, payload.length);
				source = binFilePath;
			} catch (IOException e) {
				MessageDialog.openError(getShell(), "Send message", "Cannot read " + binFilePath + ": " + e);
				return false;
			}
		}
		if (send) {
			history.send(message);
		}
		history.store(titleText.getText(), message, source);
		lastTitle = "";
		titleText.setText("");
		validateTitle();
		return true;
	}

	/** Empties the dialog's values and stops the clock */
	static void reset(MainDialog dialog) {
		dialog.lastTitle = "";
		dialog.inputValue = "";
		dialog.binFilePath = "";
		dialog.sourceSelected = false;
		dialog.autoTitle = true;
		dialog.history.setAutoTitle(true);
		dialog.running = false;
		dialog.setRunning(false);
	}

	/** Starts the clock from zero, or stops it at zero */
	void setRunning(boolean on) {
		running = on;
		if (on) {
			startTime = System.currentTimeMillis();
		} else {
			updateTime();
		}
	}

	/** Shows the seconds since Start, again each second while the clock runs */
	void updateTime() {
		if (timeLabel == null || timeLabel.isDisposed()) {
			return;
		}
		long seconds = running ? (System.currentTimeMillis() - startTime) / 1000 : 0;
		timeLabel.setText(seconds + " s");
		if (running) {
			timeLabel.getDisplay().timerExec(1000, tick);
		}
	}
}
