/*
 * Selects plain-text message mode by writing its ordinal to the settings; the check mark follows
 * the stored setting through a listener, not the click itself.
 */
package ishell;

import ishell.device.MessageMode;
import ishell.util.Settings;
import ishell.util.Settings.SettingsKey;
import ishell.util.SettingsAdapter;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;

/**
 * The radio sibling of PacketModeAction: reads what the device sends as lines of plain text.
 */
public class PlainTextModeAction extends Action {

	public PlainTextModeAction() {
		super("P&lain text mode", IAction.AS_RADIO_BUTTON);
		setToolTipText("Read the device's input as plain text");
		Settings.instance().addSettingsListener(new SettingsAdapter() {
			@Override
			public void settingChanged(SettingsKey key, int value) {
				if (key == SettingsKey.message_mode) {
					// The stored int indexes MessageMode.values(), so it must be a valid ordinal;
					// any other mode unchecks this action.
					setChecked(MessageMode.values()[value] == MessageMode.PLAIN_TEXT);
				}
			}
		});
	}

	@Override
	public void run() {
		Settings.instance().putInt(SettingsKey.message_mode, MessageMode.PLAIN_TEXT.ordinal());
	}
}
