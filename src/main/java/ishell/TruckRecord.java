package ishell;

import ishell.device.MacAddress;

/**
 * Holds a truck and a lock with their labels and voltages; any field may be null. The colour
 * arguments are stored as labels.
 */
public final class TruckRecord
{
    public TruckRecord()
    {
    }
    
    public TruckRecord(MacAddress truckMac, MacAddress lockMac, String truckColor,
            String lockColor, Double truckVolt, Double lockVolt)
    {
        this.truckMac = truckMac;
        this.lockMac = lockMac;
        this.truckLabel = truckColor;
        this.lockLabel = lockColor;
        this.truckVolts = truckVolt;
        this.lockVolts = lockVolt;
    }
    
    MacAddress truckMac = null;
    MacAddress lockMac = null;
    String truckLabel = null;
    String lockLabel = null;
    Double truckVolts = null;
    Double lockVolts = null;
}
