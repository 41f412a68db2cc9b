/*
 * Switches its TimerPanel's timer off on every event it is sent; the event itself is not read.
 */
package ishell;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class DisableTimerListener implements Listener
{
    DisableTimerListener(TimerPanel panel)
    {
        this.panel = panel;
    }
    
    private TimerPanel panel = null;
    
    public final void handleEvent(Event event)
    {
        this.panel.timer.setEnabled(false);
    }
}
