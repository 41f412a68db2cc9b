package ishell;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Modal dialog editing a node: name, description, MAC address and a value or a
 * "start:end:step" range. RangeInputListener fills the records on OK.
 */
final class RangeDialog extends Dialog {

	/** Record the dialog starts from; it is edited in place */
	DeviceRecord node;

	/** Record being edited, null after Cancel */
	DeviceRecord currentRecord;

	/** Records made on OK */
	Vector records;

	Text nameField;
	Text descriptionField;
	MacAddressEditor macSelector;
	Text valueField;
	Button okButton;
	Button cancelButton;

	double rangeStart;
	double rangeEnd;
	double rangeStep;

	RangeDialog(Shell parent) {
		super(parent, SWT.APPLICATION_MODAL);
	}

	/**
	 * Shows the dialog until OK or Cancel closes it
	 * 
	 * @return the records made, empty after Cancel
	 */
	Vector open() {
		currentRecord = node;
		records = new Vector();
		Shell shell = new Shell(getParent(), SWT.DIALOG_TRIM | getStyle());
		shell.setText(getText());
		shell.setLayout(new GridLayout(2, false));

		new Label(shell, SWT.NONE).setText("Name:");
		nameField = new Text(shell, SWT.BORDER);
		nameField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		nameField.setText(node.name);

		new Label(shell, SWT.NONE).setText("Description:");
		descriptionField = new Text(shell, SWT.BORDER);
		descriptionField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		descriptionField.setText(node.description);

		macSelector = new MacAddressEditor(shell, "MAC Address");
		GridData macData = new GridData(GridData.FILL_HORIZONTAL);
		macData.horizontalSpan = 2;
		macSelector.setLayoutData(macData);
		macSelector.setMacAddress(node.macAddress);

		new Label(shell, SWT.NONE).setText("Range (value or start:end:step):");
		valueField = new Text(shell, SWT.BORDER);
		valueField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		valueField.setText(node.realRange.toString());

		okButton = new Button(shell, SWT.PUSH);
		okButton.setText("OK");
		cancelButton = new Button(shell, SWT.PUSH);
		cancelButton.setText("Cancel");
		Listener listener = new RangeInputListener(this, shell);
		okButton.addListener(SWT.Selection, listener);
		cancelButton.addListener(SWT.Selection, listener);
		shell.setDefaultButton(okButton);

		shell.pack();
		shell.open();
		Display display = getParent().getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return records;
	}
}
