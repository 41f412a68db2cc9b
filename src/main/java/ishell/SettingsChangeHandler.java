package ishell;

import ishell.util.Settings.SettingsKey;
import ishell.util.SettingsAdapter;

/**
 * Settings change callback
 */
final class SettingsChangeHandler extends SettingsAdapter {

  private DeviceTableView owner;

  /**
   * Settings change listener
   *
   * @param owner Owning device table view
   */
  SettingsChangeHandler(DeviceTableView owner) {
    this.owner = owner;
  }

  @Override
  public final void settingChanged(SettingsKey key, String value) {
    // The key is ignored: any change pushes the value to the settings view and refreshes the whole
    // view.
    owner.settingsView.setValue(value);
    owner.refreshView();
  }
}
