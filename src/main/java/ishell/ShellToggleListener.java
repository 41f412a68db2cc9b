/*
 * Listener that inverts the owner's splitView flag on every event it receives; it does not redraw
 * anything itself.
 */
package ishell;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class ShellToggleListener implements Listener {

    private PlotterWindowThread owner;

    ShellToggleListener(PlotterWindowThread owner) {
        this.owner = owner;
    }

    @Override
    public final void handleEvent(Event e) {
        owner.splitView = !owner.splitView;
    }
}
