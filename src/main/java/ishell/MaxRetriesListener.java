package ishell;

import ishell.util.Settings;
import ishell.util.Settings.SettingsKey;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Maximal retries listener
 *
 * Stores the retry count setting and updates the label on the view
 */
final class MaxRetriesListener implements Listener {
    private DeviceTableView owner;

    /**
     * Listener
     *
     * @param owner Owning device table view
     */
    MaxRetriesListener(DeviceTableView owner) {
      this.owner = owner;
    }

    @Override
    public final void handleEvent(Event e) {
      // The slider value is persisted first, so the setting changes even if the label update
      // fails.
      Settings.instance().putInt(SettingsKey.max_retries, owner.retriesSlider.getSelection());
      owner.retriesLabel.setText("Maximum retries: " + String.valueOf(owner.retriesSlider.getSelection()));
      // pack resizes the label to fit the new text, and update repaints it at once.
      owner.retriesLabel.pack();
      owner.retriesLabel.update();
    }

}
