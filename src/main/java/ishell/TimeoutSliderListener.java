package ishell;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Slider for the recording duration; each step is 30 seconds.
 */
final class TimeoutSliderListener implements Listener {
    private NanotronRangeCheckPlugin DTV;

    TimeoutSliderListener(NanotronRangeCheckPlugin plugin) {
        DTV = plugin;
    }
    /**
     * Event Listener für den Slider zum Anpassen der Zeitdauer.
     */
    public final void handleEvent(Event event) {
        // For example, selection 5 gives 150 seconds.
        DTV.durationSeconds = DTV.timeScale.getSelection() * 30;
        // Shown as minutes and remaining seconds: 150 seconds gives "Time: 2:30".
        DTV.timeLabel.setText("Time: " + String.valueOf(DTV.durationSeconds / 60) + ":" + String.valueOf((DTV.timeScale.getSelection() * 30) % 60));
        DTV.timeLabel.pack();
        DTV.timeLabel.update();
        DTV.durationSeconds = DTV.timeScale.getSelection() * 30;
    }
}
