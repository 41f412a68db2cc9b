/*
 * Stores the timeout slider's value in Settings as timeout_multiplier on each event and shows the
 * same value in the view's label.
 */
package ishell;

import ishell.util.Settings;
import ishell.util.Settings.SettingsKey;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class TimeoutListener implements Listener {
	TimeoutListener(DeviceTableView view) {
		this.window = view;
    }
	
	/**
	 * Event Listener für den Slider zum Anpassen des Timeout-Multiplikators
	 */
	@Override
    public final void handleEvent(Event event) {
		Settings.instance().putInt(Settings.SettingsKey.timeout_multiplier, window.timeoutSlider.getSelection());
		window.timeoutLabel.setText("Timeout multiplier: " + String.valueOf(window.timeoutSlider.getSelection()));
		
		// pack resizes the label to its new text, and update repaints it at once.
		window.timeoutLabel.pack();
		window.timeoutLabel.update();
	} 
	
	private DeviceTableView window;
}
