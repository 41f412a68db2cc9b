/*
 * Holds one device's name, description, MAC address, two range values, comment, packet count,
 * enabled flag and an untyped entry list in package-private fields, and renders the MAC as a
 * compact hex string.
 */
package ishell;

import ishell.device.MacAddress;

import java.util.Vector;

public final class DeviceRecord
{
    String name;
    String description;
    MacAddress macAddress;
    Double realRange;
    Double meanRange;
    String comment;
    Integer packetCount;
    boolean enabled;
    Vector entries;

    /**
     * Strings and boxed numbers are immutable, so they are shared; the MAC is rebuilt from its
     * bytes and entries becomes a new Vector holding the same element references.
     */
    public DeviceRecord(DeviceRecord copyFrom)
    {
        name = copyFrom.name;
        description = copyFrom.description;
        macAddress = new MacAddress(copyFrom.macAddress.getMacBytes());
        realRange = copyFrom.realRange;
        meanRange = copyFrom.meanRange;
        comment = copyFrom.comment;
        packetCount = copyFrom.packetCount;
        enabled = copyFrom.enabled;
        entries = new Vector(copyFrom.entries);
    }

    public DeviceRecord()
    {
        name = new String();
        description = new String();
        macAddress = new MacAddress(0);
        realRange = 0.0;
        meanRange = 0.0;
        comment = "";
        packetCount = 0;
        enabled = false;
        entries = new Vector();
    }

    public final String formatMacAddress()
    {
        StringBuffer buf = new StringBuffer();
        boolean significandDigitFound = false;
        buf.append("0x");
        byte[] macBytes = macAddress.getMacBytes();

        // Leading zero bytes are skipped and each later byte is printed without padding, so bytes
        // 00 01 2f give 0x12f.
        for (int i = 0; i < macBytes.length; i++)
        {
            if ((macBytes[i] & 0xff) != 0)
            {
                significandDigitFound = true;
            }

            if (significandDigitFound)
            {
                buf.append(Integer.toHexString(macBytes[i] & 0xff));
            }
        }

        return buf.toString();
    }
}
