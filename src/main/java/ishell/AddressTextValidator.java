package ishell;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

/**
 * A call back that triggers when the dialog text state changes, and validates
 * it.
 */
public final class AddressTextValidator implements Runnable {
  private MessageHistory allowedChars;

  /**
   * Initializes a new instance of the AddressTextValidator.
   *
   * @param containerPanel Container panel used for storing information
   */
  protected AddressTextValidator(final MessageHistory containerPanel) {
    allowedChars = containerPanel;
  }

  @Override
  public final void run() {
    // This may run after the dialog has closed, so a null or disposed field ends it early.
    if (allowedChars.addressText == null || allowedChars.addressText.isDisposed()) {
      // Edit field were disposed, do nothing
      return;
    }

    // Validate text
    String txt = allowedChars.addressText.getText();
    boolean valid = true;
    int sinceLastSpace = 0;

    for (int i = 0; i < txt.length(); i++) {
      char currentChar = txt.charAt(i);

      // Check if the character is not allowed
      if (Arrays.binarySearch(allowedChars.validChars, currentChar) < 0) {
        valid = false;
        break;
      }

      // Validate spacing (2 characters between spaces)
      if (currentChar == ' ') {
        if (sinceLastSpace == 2) {
          sinceLastSpace = 0;
        } else {
          // Format not satisfied
          valid = false;
          break;
        }
      } else {
        if (sinceLastSpace < 2) {
          sinceLastSpace += 1;
        } else {
          // Limit is two characters, two was exceeded in a row
          valid = false;
          break;
        }
      }
    }

    // The OK, Reset and Apply buttons are always enabled or disabled together with the validity.
    if (valid) {
      allowedChars.addressText.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
      allowedChars.okButton.setEnabled(true);
      allowedChars.resetButton.setEnabled(true);
      allowedChars.applyButton.setEnabled(true);
    } else {
      allowedChars.addressText.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_RED));
      // Disable all buttons
      allowedChars.okButton.setEnabled(false);
      allowedChars.resetButton.setEnabled(false);
      allowedChars.applyButton.setEnabled(false);
    }
  }
}
