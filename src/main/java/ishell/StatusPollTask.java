/*
 * Timer task that does nothing once the owner's shell is gone or disposed. Otherwise it queues a
 * DisconnectThread on the owner's display without waiting for it, or only logs a warning when
 * there is no display.
 */
package ishell;

import java.util.TimerTask;

final class StatusPollTask extends TimerTask {

    final PlotterWindowThread owner;

    StatusPollTask(final PlotterWindowThread owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (owner.shell == null || owner.shell.isDisposed()) {
            return;
        }

        if (owner.display != null) {
            owner.display.asyncExec(new DisconnectThread(this));
        } else {
            PlotterWindowThread.log.warn("No GUI active.");
        }
    }

}
