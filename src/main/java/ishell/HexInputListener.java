/*
 * Lets only hex digits into the MAC address fields and moves the cursor on to the next field once
 * a byte is complete. Input that does not match is dropped by clearing doit. Empty text still
 * matches, so deletions go through.
 */
package ishell;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class HexInputListener implements Listener {
	private MacAddressEditor fields;

	HexInputListener(MacAddressEditor paramMacAddressEditor) {
		this.fields = paramMacAddressEditor;
	}

	public final void handleEvent(Event paramEvent) {
		String str1;
		if (!(str1 = paramEvent.text).matches("[0-9a-fA-F]*")) {
			this.fields.logger.debug("Input does not match [0-9a-fA-F]*");
			paramEvent.doit = false;
		}
		// A field with one character, or two characters with one selected, is treated as complete,
		// and focus moves to field i + 1. The loop stops before the last field because it has no
		// field after it.
		if (paramEvent.doit)
			for (int i = 0; i < this.fields.macFields2.length - 1; i++)
				if ((paramEvent.widget == this.fields.macFields2[i])
						&& (((this.fields.macFields2[i].getSelectionCount() == 1) && (this.fields.macFields2[i]
								.getText().length() == 2)) || (this.fields.macFields2[i]
								.getText().length() == 1)))
					this.fields.macFields2[(i + 1)].setFocus();
	}
}
