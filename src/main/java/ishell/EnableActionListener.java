package ishell;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Saves the view data of the owner's device, asking in the owner's shell, on every event.
 */
final class EnableActionListener implements Listener {

    private PlotterWindowThread owner;

    EnableActionListener(PlotterWindowThread owner) {
        this.owner = owner;
    }

    @Override
    public final void handleEvent(Event e) {
        owner.device.saveWorkbook(owner.shell, true);
    }

}
