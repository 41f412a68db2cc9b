package ishell;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Saves all data of the owner's device, asking in the owner's shell, on every event.
 */
final class DisableActionListener implements Listener {

    private PlotterWindowThread owner;

    DisableActionListener(PlotterWindowThread plotter) {
        this.owner = plotter;
    }

    @Override
    public final void handleEvent(Event event) {
        owner.device.saveWorkbook(owner.shell, false);
    }

}
