package ishell;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * On close, deletes the files of the owner's device and then disposes the owner's shell.
 */
final class ShellCloseListener implements Listener {

    private PlotterWindowThread owner;

    ShellCloseListener(PlotterWindowThread owner) {
        this.owner = owner;
    }

    @Override
    public final void handleEvent(Event e) {
        owner.device.deleteFiles();
        owner.shell.dispose();
    }

}
