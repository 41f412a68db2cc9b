/*
 * Holds the program's settings in one shared object, made on the first instance() call, which
 * reads the properties file from the user's home directory once. Each value is kept as a string
 * under its key. get falls back to the key's default. Each put stores the string form, then tells
 * every registered listener through the overload that matches the type that was passed. Nothing is
 * written to disk until save() writes the whole set.
 */
package ishell.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Category;

/**
 * The program's settings, kept in .ishell.properties in the user's home directory. A key that was
 * never put has the default its SettingsKey holds.
 */
public final class Settings {

	/** Names of all settings, each with its default */
	public enum SettingsKey {
		/**
		 * Values are stored under the constant's name(), so renaming a constant loses any value
		 * already saved under the old name.
		 */
		bin_file(""), debug_nodes("*"), main_node("0"), max_retries("3"), message_mode("0"),
		message_history(""),
		or32_file(""), otap_file(""), plotter_time_range("30000"), plotter_update_interval("500"),
		reboot_after_flashing("false"), server_addr("localhost"), socket_port("4711"),
		timeout_multiplier("1"), serial_port(""), active_plugins("Serial Monitor");

		final String defaultValue;

		SettingsKey(String defaultValue) {
			this.defaultValue = defaultValue;
		}
	}

	private static Category log = Logging.get(Settings.class);

	private static Settings instance = null;

	private final File file = new File(System.getProperty("user.home"), ".ishell.properties");

	private final Properties values = new Properties();

	/**
	 * Copy-on-write lets a listener be added while a put is still notifying the others, without a
	 * ConcurrentModificationException.
	 */
	private final List<SettingsListener> listeners = new CopyOnWriteArrayList<SettingsListener>();

	private Settings() {
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				values.load(in);
			} catch (IOException e) {
				// After a failed read, values stays empty or partly loaded, and missing keys read
				// their defaults.
				log.warn("Could not read settings from " + file + ": " + e);
			}
		}
	}

	public static synchronized Settings instance() {
		if (instance == null) {
			instance = new Settings();
		}
		return instance;
	}

	public void addSettingsListener(SettingsListener listener) {
		listeners.add(listener);
	}

	public String get(SettingsKey key) {
		return values.getProperty(key.name(), key.defaultValue);
	}

	public int getInt(SettingsKey key) {
		// Throws NumberFormatException when the stored text, once trimmed, is not an integer.
		return Integer.parseInt(get(key).trim());
	}

	public void put(SettingsKey key, String value) {
		values.setProperty(key.name(), value);
		for (SettingsListener l : listeners) {
			l.settingChanged(key, value);
		}
	}

	public void putInt(SettingsKey key, int value) {
		values.setProperty(key.name(), Integer.toString(value));
		for (SettingsListener l : listeners) {
			l.settingChanged(key, value);
		}
	}

	public void putBool(SettingsKey key, boolean value) {
		values.setProperty(key.name(), Boolean.toString(value));
		for (SettingsListener l : listeners) {
			l.settingChanged(key, value);
		}
	}

	/** Writes all settings to the file */
	public void save() {
		try (OutputStream out = new FileOutputStream(file)) {
			values.store(out, "Settings of the sensor node program");
		} catch (IOException e) {
			log.warn("Could not save settings to " + file + ": " + e);
		}
	}
}
