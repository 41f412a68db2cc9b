/*
 * Turns the time slider into a duration of 30 seconds per step and shows that duration as minutes
 * and seconds.
 */
package ishell;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class TimeoutSliderListener implements Listener {
    private NanotronRangeCheckPlugin plugin;

    TimeoutSliderListener(NanotronRangeCheckPlugin plugin) {
        this.plugin = plugin;
    }
    /**
     * Event Listener für den Slider zum Anpassen der Zeitdauer.
     */
    public final void handleEvent(Event event) {
        plugin.durationSeconds = plugin.timeScale.getSelection() * 30;
        // A selection of 5 gives 150 seconds, shown as 2:30. The seconds part is always 0 or 30
        // and has no padding, so 2 steps show 1:0.
        plugin.timeLabel.setText("Time: " + String.valueOf(plugin.durationSeconds / 60) + ":" + String.valueOf((plugin.timeScale.getSelection() * 30) % 60));
        plugin.timeLabel.pack();
        plugin.timeLabel.update();
        plugin.durationSeconds = plugin.timeScale.getSelection() * 30;
    }
}
