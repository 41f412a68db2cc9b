package ishell;

import java.util.Comparator;

/**
 * Used to sort the packet history entries
 * 
 */
final class EntryComparator implements Comparator {
    /**
     * Compares two packet history entries by their channel
     */
    @Override
    public final int compare(Object a, Object b) {
        PacketHistory aEntry = (PacketHistory) a;
        PacketHistory bEntry = (PacketHistory) b;
        // The result is negative, zero or positive as a's channel is below, equal to or above b's.
        return aEntry.getChannel() - bEntry.getChannel();
    }
}
