package ishell.util;

import ishell.util.Settings.SettingsKey;

/**
 * Told of every change of a setting, with the value in the type it was put.
 */
public interface SettingsListener {

	void settingChanged(SettingsKey key, String value);

	void settingChanged(SettingsKey key, int value);

	void settingChanged(SettingsKey key, boolean value);
}
