package ishell;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Enables the owner's device for the owner's shell on every event.
 */
final class EnableActionListener implements Listener {

    private PlotterWindowThread owner;

    EnableActionListener(PlotterWindowThread owner) {
        this.owner = owner;
    }

    @Override
    public final void handleEvent(Event e) {
        owner.device.setEnabled(owner.shell, true);
    }

}
