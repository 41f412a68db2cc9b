package ishell;

import ishell.device.MacAddress;

/**
 * Holds one range measurement: its destination and source with their labels, the real and the
 * measured distance; any field may be null.
 */
public final class TruckRecord
{
    public TruckRecord()
    {
    }
    
    public TruckRecord(MacAddress destinationMac, MacAddress sourceMac, String destinationName,
            String sourceName, Double realRange, Double range)
    {
        this.destinationMac = destinationMac;
        this.sourceMac = sourceMac;
        this.destinationLabel = destinationName;
        this.sourceLabel = sourceName;
        this.realDistance = realRange;
        this.measuredDistance = range;
    }
    
    MacAddress destinationMac = null;
    MacAddress sourceMac = null;
    String destinationLabel = null;
    String sourceLabel = null;
    Double realDistance = null;
    Double measuredDistance = null;
}
