package ishell;

import ishell.device.MacAddress;
import ishell.plugins.seraerial.SerAerialPacket;
import ishell.util.TimeDiff;

/**
 * Result of the last analysis
 * 
 */
public final class LinkState {
    /**
     * Last known mac addresses
     */
    MacAddress localMac = null;

    /**
     * Both addresses stay null until an analysis has set them.
     */
    MacAddress remoteMac = null;

    /**
     * Time difference of the analysis
     */
    TimeDiff timeDiff = new TimeDiff();

    /**
     * Analysis finished and valid?
     */
    boolean ready = false;

    /**
     * Remote device connected?
     */
    boolean connected = false;

    /**
     * last sent and received packet
     */
    SerAerialPacket sentPacket = new SerAerialPacket();

    SerAerialPacket receivedPacket = new SerAerialPacket();

    /**
     * Whether the remote device is connected and the analysis is ready
     */
    public final boolean isActive() {
        // Active needs both flags. A ready analysis without a connected remote, or the reverse,
        // counts as inactive.
        if (connected && ready) {
            return true;
        }
        return false;
    }
}
