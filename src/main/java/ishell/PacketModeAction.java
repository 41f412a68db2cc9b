/*
 * Radio action that selects packet mode by storing the PACKETS ordinal under message_mode; as a
 * settings listener it keeps its checked state matching that key.
 */
package ishell;

import ishell.device.MessageMode;
import ishell.util.IconTheme;
import ishell.util.Logging;
import ishell.util.Settings;
import ishell.util.Settings.SettingsKey;
import ishell.util.SettingsListener;

import org.apache.log4j.Category;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;

public class PacketModeAction extends Action implements SettingsListener {

	private static Category log = Logging.get(PacketModeAction.class);

	public PacketModeAction() {
		super("&Packet mode", IAction.AS_RADIO_BUTTON);
		setToolTipText("Use packet protocol for input monitoring");
		setImageDescriptor(IconTheme.lookupDescriptor("packet-mode"));
		Settings.instance().addSettingsListener(this);
	}

    public void run() {
    	log.debug("Switching to packet mode.");
    	Settings.instance().putInt(SettingsKey.message_mode, MessageMode.PACKETS.ordinal());
    }

	public void settingChanged(SettingsKey key, int value) {
		if (key != SettingsKey.message_mode) return;
		// The stored int is turned back into a MessageMode by ordinal, so a value outside the
		// enum's range throws ArrayIndexOutOfBoundsException.
		setChecked(MessageMode.values()[value] == MessageMode.PACKETS);
		log.debug("Adapted " + this + ", checked = " + isChecked());
	}

	/**
	 * Changes to string and boolean settings do not affect this action.
	 */
	public void settingChanged(SettingsKey key, String value) {
	}

	public void settingChanged(SettingsKey key,
			boolean enabled) {
	}
}
