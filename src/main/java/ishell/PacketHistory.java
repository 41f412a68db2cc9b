/*
 * Keeps a list of received packets for one channel, bounded both by count and by age. Each add
 * first trims the oldest entries, then, at most once per housekeeping interval, rebuilds the list
 * keeping only recent packets, and finally appends the new packet.
 */
package ishell;

import ishell.plugins.seraerial.SerAerialPacket;
import ishell.util.Logging;
import ishell.util.TimeDiff;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.log4j.Category;

public class PacketHistory
{
    private static Category log = Logging.get(PacketHistory.class);
    private int channel = 0;
    private TimeDiff lastAddTimer = new TimeDiff();
    private TimeDiff housekeepingTimer = new TimeDiff();
    private LinkedList<SerAerialPacket> packets = new LinkedList<SerAerialPacket>();
    
    public PacketHistory(int channel, byte unused)
    {
        this(channel);
    }
    
    private PacketHistory(int channel)
    {
        this.channel = channel;
    }
    
    public final void add(SerAerialPacket packet)
    {
        // Trims before appending, so the list holds at most 501 after add: at 501 entries one is
        // removed, then the new packet makes 501 again.
        while (this.packets.size() > 500)
        {
            this.packets.removeFirst();
        }
        
        // Runs once housekeepingTimer.s() passes 20, and touching it afterwards starts the next
        // interval. Packets whose own getTimeDiff().s() is above 240 are dropped.
        if (this.housekeepingTimer.s() > 20)
        {
            LinkedList<SerAerialPacket> keepers = new LinkedList<SerAerialPacket>();
            SerAerialPacket ptr = null;
            Iterator<SerAerialPacket> iter = this.packets.iterator();
            while (iter.hasNext())
            {
                ptr = iter.next();
                if (ptr.getTimeDiff().s() <= 240)
                {
                    keepers.addLast(ptr);
                }
            }
            
            log.debug("Houskeeping: Removed " + (this.packets.size() - keepers.size()) + " packets due to age");
            this.housekeepingTimer.touch();
            // The list is replaced, not edited, so a collection returned earlier by getPackets no
            // longer tracks this history.
            this.packets = keepers;
        }
        
        this.packets.addLast(packet);
        this.lastAddTimer.touch();
    }
    
    public final Collection getPackets()
    {
        // Returns the live internal list, not a copy; changes made through it affect the history.
        return this.packets;
    }
    
    public final int getChannel()
    {
        return this.channel;
    }
}
