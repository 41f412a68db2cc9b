/*
 * Writes one status line for a lock into the plugin's status reporter: the packet's source address
 * plus the lock voltage, truck address and lock state held in the shared ChannelSession. As a
 * Runnable that touches SWT widgets it belongs on the display thread, and it reads the session
 * when it runs.
 */
package ishell;

import ishell.plugins.seraerial.SerAerialPacket;
import ishell.util.Tools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;

final class LockStatusLogger implements Runnable
{
    private SerAerialPacket packet;
    private ChannelSession state;
    
    LockStatusLogger(ChannelSession state, SerAerialPacket packet)
    {
        this.state = state;
        this.packet = packet;
    }
    
    @Override
    public final void run()
    {
        StyleRange theReds = null;
        // A nonzero lock state prints the line green on white; zero leaves the default style.
        if (state.lockState != 0)
        {
            theReds = new StyleRange();
            theReds.background = state.plugin.container.getDisplay().getSystemColor(SWT.COLOR_WHITE); 
            theReds.foreground = state.plugin.container.getDisplay().getSystemColor(SWT.COLOR_GREEN); 
        }
        state.plugin.statusReporter.appendLine("Lock[" + Tools.toHexString(packet.getSrc()) + "]: " +
        "V=" + state.lockVolts + ", " +
        "Truck=" + Tools.toHexString(state.truckMac) + ", " +
        "lockState=" + state.lockState, theReds);
    }    
}
