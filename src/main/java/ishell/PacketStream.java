package ishell;

import ishell.util.Logging;

import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;

import org.apache.log4j.Category;

/**
 * Ordered set of chunk packets sharing one priority. Streams themselves order by priority.
 */
public class PacketStream implements Comparable {

	/** Logger here */
	private static Category log = Logging.get(PacketStream.class);
	
	/** Priority defines this packet stream - is it first message, second or so */
	private int priority = 0;

	/** Index given to the next added packet */
	private int nextIndex = 0;
	
	private TreeSet packets = new TreeSet();
	
	
	/**
	 * 
	 * @param priority
	 */
	PacketStream(int priority) {
		this.priority = priority;
	}
	
	
	/**
	 * 
	 * @param pk
	 */
	public final boolean addPacket(ChunkPacket pk) {
		
		// Just skip the packet
		if (packets.contains(pk)) {
			// TreeSet judges duplicates by ChunkPacket's compareTo. A rejected packet keeps its
			// old chunk number and index and does not consume nextIndex.
			log.warn("Skipping packet "+pk);
			return false;
		}

		// Tag the packet with the priority of this stream
		pk.setChunkNumber(priority);
		
		// Indices run 0, 1, 2… in the order packets were accepted into this stream.
		pk.setIndex(nextIndex++);
		
		// The packet is added only if it is not found
		packets.add(pk);
		
		return true;
	}


	/**
	 * Look for existing packet with given ndx
	 * @param ndx
	 * @return packet or null
	 */
	public final ChunkPacket findPacket(int ndx) {
		ChunkPacket pk;
		// Linear scan, because the set is not ordered by index lookup.
		for (Iterator it = packets.iterator();it.hasNext();) {
			if ((pk = (ChunkPacket)it.next()).getIndex() == ndx) {
				return pk;
			}
		}
		return null;
	}
	
	
	public final int getPriority() {
		return priority;
	}
	
	
	public final Collection getPackets() {
		// Returns the live set, so callers' changes affect this stream.
		return packets;
	}
	
	
	public final int count() {
		return packets.size();
	}
	
	
	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(Object obj) {
		
		PacketStream me = (PacketStream)obj;
		
		// A null argument makes this stream compare greater.
		if (me == null) {
			return 1;
		}
		
		if (me == this) {
			return 0;
		}
		
		// Subtraction ordering requires the difference of two priorities to fit in an int. For
		// example, Integer.MAX_VALUE against -1 overflows and gives the wrong sign.
		return priority-me.priority;
	}
}
