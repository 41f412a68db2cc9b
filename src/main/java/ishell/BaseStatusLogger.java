/*
 * Writes one status line for a base station into the plugin's status reporter: the packet's source
 * address plus the voltage, lock address, IO levels and trailer values held in the shared
 * ChannelSession. It touches SWT colors and widgets, so it is a Runnable meant for the display
 * thread, and it reads the session fields when run executes, not when it is built.
 */
package ishell;

import ishell.plugins.seraerial.SerAerialPacket;
import ishell.util.Tools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;

final class BaseStatusLogger implements Runnable
{
    private SerAerialPacket packet;
    private ChannelSession state;
    
    BaseStatusLogger(ChannelSession state, SerAerialPacket packet)
    {
        this.state = state;
        this.packet = packet;
    }
    
    @Override
    public final void run()
    {
        StyleRange theReds = null;
        // Any nonzero IO value prints the line red on white; otherwise the style stays null and
        // default colors apply.
        if (state.io0 != 0 || state.io1 != 0)
        {
            theReds = new StyleRange();
            theReds.background = state.plugin.container.getDisplay().getSystemColor(SWT.COLOR_WHITE); 
            theReds.foreground = state.plugin.container.getDisplay().getSystemColor(SWT.COLOR_RED); 
        }
        state.plugin.statusReporter.appendLine("Base[" + Tools.toHexString(packet.getSrc()) + "]: " +
        "V=" + state.baseVolts + ", " +
        "Lock=" + Tools.toHexString(state.lockMac) + ", " +
        "Io0=" + state.io0 + ", " +
        "Io1=" + state.io1 + ", " +
        "trailerMV=" + state.trailerMv + ", " + 
        "trailerThresh=" + state.trailerThresh, theReds);
    }    
}
