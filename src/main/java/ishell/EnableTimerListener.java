/*
 * Switches its TimerPanel's timer on on every event it is sent; the event itself is not read.
 */
package ishell;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class EnableTimerListener implements Listener
{
    private TimerPanel panel = null;
    
    EnableTimerListener(TimerPanel panel)
    {
        this.panel = panel;
    }
    
    public final void handleEvent(Event event)
    {
        this.panel.timer.setEnabled(true);
    }
}
