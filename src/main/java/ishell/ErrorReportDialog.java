/*
 * Shows a title-area dialog that reports an application error. The constructor stores and logs the
 * message, create sets the window title, heading and message, and createDialogArea stacks an
 * editable description box above a box holding the stored error text.
 */
package ishell;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Special abort dialog, which provides additional information how to send a bug
 * report
 * 
 */
public class ErrorReportDialog extends TitleAreaDialog {

	/**
	 * Log4j facility
	 */
	private static Logger logger = Logger.getLogger(ErrorReportDialog.class);

	/**
	 * Error text of the exception which triggered the dialog
	 */
	private StyledText errorText = null;
	
	
	/**
	 * Additional text describing the previous action which lead to this dialog
	 */
	private StyledText descriptionText = null;
	
	/**
	 * Set once by the constructor and copied into errorText only when the dialog area is built, so
	 * it must be set before the dialog opens.
	 */
	private String errorMessage;

		public ErrorReportDialog(Shell aShell, String errorMessage) {
			super(aShell);
			this.errorMessage=errorMessage;
			logger.debug("Error message is: "+errorMessage);
		}

		@Override
		public void create() {
			// super.create must run first, because the shell and the title area that the following
			// calls use exist only after it.
			super.create();
			getShell().setText("iShell error reporting"); 
			setTitle("An unexpected error has occured.");
			setMessage("Sorry for the inconvenience, the application has been terminated. Please provide this information by e-mail to bugs@vendor.example\n\n");
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			Composite mainGroup = new Composite(parent, SWT.NONE );
			GridLayout layout = new GridLayout();
			// FILL_BOTH lets the group stretch with the dialog, while the 500 by 100 and 500 by
			// 200 hints below fix the text boxes' preferred sizes.
			mainGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
			mainGroup.setLayout(layout);
			
			Label label = new Label(mainGroup, SWT.NONE);
			label.setText("\nInsert a description of your last action that lead to this error");
			descriptionText = new StyledText(mainGroup, SWT.WRAP | SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
			descriptionText.setLayoutData(new GridData(500,100));

			label = new Label(mainGroup, SWT.NONE);
			label.setText("This is the reported error");
			errorText = new StyledText(mainGroup, SWT.WRAP | SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
			errorText.setLayoutData(new GridData(500,200));
			// The error box is editable, so any user edits stay local to the widget.
			errorText.setText(errorMessage);
			
			return mainGroup;
		}
		
		/**
		 * The dialog shows no buttons
		 */
		protected void createButtonsForButtonBar(Composite parent) {
		}
		
		@Override
		public void okPressed() {
			super.okPressed();
		}
	}
