/*
 * Lets the user type a destination address or pick one from earlier use, and on OK writes it,
 * normalized, into the owner's address field. The history is loaded from the setting when the
 * dialog area is built, offered in a read-only combo, and saved back newest first on OK.
 * updateButtons enables OK only for text that normalize accepts, and Clear only for an address
 * already in the history.
 */
package ishell;

import ishell.util.Settings;
import ishell.util.Settings.SettingsKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Picks a destination address, typed or from the addresses used before (kept in the settings under
 * message_history), for the message history's address field.
 */
public class MacAddressDialog extends Dialog {

	private final MessageHistory owner;

	/** Addresses used before, newest first */
	List<String> history;

	Text addressText;
	Combo historyCombo;
	private Button clearButton;

	MacAddressDialog(Shell parent, MessageHistory owner) {
		super(parent);
		this.owner = owner;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Address");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		((GridLayout) area.getLayout()).numColumns = 2;
		String stored = Settings.instance().get(SettingsKey.message_history);
		// An empty setting gives an empty list, since splitting "" would yield one empty entry.
		// The copy into an ArrayList lets okPressed change the list.
		history = new ArrayList<String>(stored.isEmpty() ? List.of() : Arrays.asList(stored.split(",")));

		new Label(area, SWT.NONE).setText("Address (hex pairs):");
		addressText = new Text(area, SWT.BORDER);
		GridData textData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		textData.widthHint = 200;
		addressText.setLayoutData(textData);

		new Label(area, SWT.NONE).setText("Used before:");
		historyCombo = new Combo(area, SWT.DROP_DOWN | SWT.READ_ONLY);
		historyCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		historyCombo.setItems(history.toArray(new String[0]));
		// The text field's Modify listener, added in createButtonsForButtonBar, then refreshes the
		// buttons.
		historyCombo.addListener(SWT.Selection, e -> addressText.setText(historyCombo.getText()));

		new Label(area, SWT.NONE);
		clearButton = new Button(area, SWT.PUSH);
		clearButton.setText("Clear");
		clearButton.setToolTipText("Remove this address from the addresses used before");
		final ClearHistoryAction clear = new ClearHistoryAction(this);
		clearButton.addListener(SWT.Selection, e -> {
			clear.run();
			// Re-checks OK and Clear against the history after the action.
			updateButtons();
		});
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// JFace builds the dialog area before the button bar, so addressText already exists here.
		// The OK button exists only after super, and updateButtons needs it. The listener is added
		// before setText so that a changed text refreshes the buttons.
		addressText.addListener(SWT.Modify, e -> updateButtons());
		addressText.setText(owner.addressText.getText());
		updateButtons();
	}

	/** OK needs an address; Clear one that is in the history */
	private void updateButtons() {
		String address = normalize(addressText.getText());
		getButton(IDialogConstants.OK_ID).setEnabled(address != null);
		clearButton.setEnabled(history.contains(address));
	}

	@Override
	protected void okPressed() {
		String address = normalize(addressText.getText());
		owner.addressText.setText(address);
		// Removing first keeps each address once and puts the chosen one first: with history [a,
		// b], choosing b gives [b, a].
		history.remove(address);
		history.add(0, address);
		setMapProperty(SettingsKey.message_history.name(), history);
		super.okPressed();
	}

	/** The text as lower-case hex pairs between single spaces, or null when it is not hex pairs */
	static String normalize(String text) {
		text = text.trim();
		// Pairs must be separated by whitespace: " 0A  1b " becomes "0a 1b", while "0A1B" gives
		// null.
		if (!text.matches("[0-9a-fA-F]{2}(\\s+[0-9a-fA-F]{2})*")) {
			return null;
		}
		return text.replaceAll("\\s+", " ").toLowerCase();
	}

	/** Stores the values, comma separated, under the setting of that name and saves the settings */
	void setMapProperty(String key, Collection<String> values) {
		// Enum valueOf throws IllegalArgumentException for a name that is not a SettingsKey.
		// Normalized addresses contain no commas, so splitting on read gives back the same
		// entries.
		Settings.instance().put(SettingsKey.valueOf(key), String.join(",", values));
		Settings.instance().save();
	}
}
