package ishell.util;

import ishell.util.Settings.SettingsKey;

/**
 * SettingsListener with empty bodies, to override what is needed.
 */
public class SettingsAdapter implements SettingsListener {

	public void settingChanged(SettingsKey key, String value) {
	}

	public void settingChanged(SettingsKey key, int value) {
	}

	public void settingChanged(SettingsKey key, boolean value) {
	}
}
