package ishell;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Disables the owner's device for the owner's shell on every event.
 */
final class DisableActionListener implements Listener {

    private PlotterWindowThread owner;

    DisableActionListener(PlotterWindowThread plotter) {
        this.owner = plotter;
    }

    @Override
    public final void handleEvent(Event event) {
        owner.device.setEnabled(owner.shell, false);
    }

}
