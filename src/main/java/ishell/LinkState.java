package ishell;

import ishell.device.MacAddress;
import ishell.plugins.seraerial.SerAerialPacket;
import ishell.util.TimeDiff;

/**
 * A truck and a lock being associated
 * 
 */
public final class LinkState {
    /**
     * The truck's and the lock's mac addresses
     */
    MacAddress truckMac = null;

    /**
     * Both addresses stay null until an association has set them.
     */
    MacAddress lockMac = null;

    /**
     * Time difference of the association
     */
    TimeDiff timeDiff = new TimeDiff();

    /**
     * Truck confirmed?
     */
    boolean truckAssociated = false;

    /**
     * Lock confirmed?
     */
    boolean lockAssociated = false;

    /**
     * the packets sent to the truck and to the lock
     */
    SerAerialPacket truckPacket = new SerAerialPacket();

    SerAerialPacket lockPacket = new SerAerialPacket();

    /**
     * Whether both the truck and the lock confirmed
     */
    public final boolean isActive() {
        // Active needs both flags. A confirmed truck without a confirmed lock, or the reverse,
        // counts as inactive.
        if (lockAssociated && truckAssociated) {
            return true;
        }
        return false;
    }
}
