/*
 * Selects all the text of a field when it gains focus, so typing replaces the old value; it must
 * be attached only to Text widgets, because of the cast.
 */
package ishell;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Text;

final class SelectAllFocusListener implements FocusListener {
	public final void focusGained(FocusEvent event) {
		((Text) event.widget).selectAll();
	}

	public final void focusLost(FocusEvent event) {
	}
}
