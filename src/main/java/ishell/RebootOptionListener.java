package ishell;

import ishell.util.Settings;
import ishell.util.Settings.SettingsKey;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * When changed, this listener stores the reboot after flashing setting
 * 
 */
final class RebootOptionListener implements Listener {
    /**
     * Saves the selection state of the button as the reboot after flashing
     * setting
     */
    public final void handleEvent(Event event) {
        // event.widget must be a Button. The checkbox state is stored immediately on each change.
        Settings.instance().putBool(SettingsKey.reboot_after_flashing,
                ((Button) event.widget).getSelection());
        // Saving right away keeps the setting even if the application exits before any other save.
        Settings.instance().save();
    }
}
