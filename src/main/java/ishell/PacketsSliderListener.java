/*
 * Maps the packet slider to a packet count of 100 per step and shows that count in the plugin's
 * label.
 */
package ishell;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class PacketsSliderListener implements Listener {
    private NanotronRangeCheckPlugin plugin;

    PacketsSliderListener(NanotronRangeCheckPlugin plugin) {
        this.plugin = plugin;
    }
    /**
     * Event Listener für den Slider zum Anpassen der Nachrichtenanzahl.
     */
    public final void handleEvent(Event event) {
        // A selection of 3 gives 300 for both the label and packetTarget; pack then resizes the
        // label to fit the new text.
        plugin.packetLabel.setText("Packets to receive: " + String.valueOf(plugin.packetScale.getSelection() * 100));
        plugin.packetTarget = plugin.packetScale.getSelection() * 100;
        plugin.packetLabel.pack();
        plugin.packetLabel.update();
    }
}
