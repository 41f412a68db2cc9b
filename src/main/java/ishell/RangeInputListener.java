package ishell;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * Listener for range popup
 */
final class RangeInputListener implements Listener {

	/** Parent dialog shell */
	private Shell shell;
	
	
	/** Host dialog */
	private RangeDialog nodeDialog;
	
	
	/**
	 * Create listener with reference to its owner
	 * 
	 */
	RangeInputListener(RangeDialog parent, Shell shell) {
		nodeDialog = parent;
		this.shell = shell;
	}
	

	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Listener#handleEvent(org.eclipse.swt.widgets.Event)
	 */
	public final void handleEvent(Event event) {
		
		// Cancel leaves currentRecord null.
		if (event.widget == nodeDialog.cancelButton) {
			nodeDialog.currentRecord = null;
		}
		
		if (event.widget == nodeDialog.okButton) {
			nodeDialog.currentRecord.name = nodeDialog.nameField.getText();
			nodeDialog.currentRecord.description = nodeDialog.descriptionField.getText();
			nodeDialog.currentRecord.macAddress = nodeDialog.macSelector.readMacAddress();
			// The "start:end:step" form adds one record per step. For example, "1:2:0.5" adds
			// realRange 1, 1.5 and 2. Any token count other than three adds nothing.
			if (nodeDialog.valueField.getText().contains(":")) {
				String[] tok = nodeDialog.valueField.getText().split(":");
				if (tok.length == 3) {
					nodeDialog.rangeStart = Double.parseDouble(tok[0]);
					nodeDialog.rangeEnd = Double.parseDouble(tok[1]);
					nodeDialog.rangeStep = Double.parseDouble(tok[2]);

					System.out.println(nodeDialog.rangeStart+":"+nodeDialog.rangeEnd+":"+nodeDialog.rangeStep);
					
					// The end value is included when reached exactly. Each pass adds a new
					// DeviceRecord built from currentRecord; a step that is not positive adds none.
					for (double d=nodeDialog.rangeStart;nodeDialog.rangeStep>0 && d<=nodeDialog.rangeEnd;d+=nodeDialog.rangeStep) {
						nodeDialog.currentRecord.name = nodeDialog.nameField.getText();
						nodeDialog.currentRecord.description = nodeDialog.descriptionField.getText();
						nodeDialog.currentRecord.macAddress = nodeDialog.macSelector.readMacAddress();
						nodeDialog.currentRecord.realRange = d;
						nodeDialog.records.add(new DeviceRecord(nodeDialog.currentRecord));
					}
				}
			}
			else {
				// A non-numeric value throws NumberFormatException here, and the shell is then not
				// closed.
				nodeDialog.currentRecord.realRange = Double.parseDouble(nodeDialog.valueField.getText());
				nodeDialog.records.add(nodeDialog.currentRecord);
			}
		}
		shell.close();
	}
}
