/*
 * Starts associating a truck with a lock when the panel's event fires. It reads both MAC addresses
 * from the panel's fields and refuses to start while the plugin already holds a LinkState.
 * Otherwise it fills the shared associate mapper, builds a new LinkState with one packet addressed
 * to each device, and starts the plugin's association timer. If any setup step throws, the error
 * is logged and the plugin's endAssociation is called.
 */
package ishell;

import ishell.device.MacAddress;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class AssociationListener implements Listener
{
	private TruckPanel owner;

	AssociationListener(TruckPanel owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void handleEvent(Event event)
	{
		TruckSecurityPlugin plugin = owner.plugin;
		MacAddress truck = owner.truckMacField.readMacAddress();
		MacAddress lock = owner.lockMacField.readMacAddress();
		
		plugin.logger.debug("Triggering association of truck(" + truck + ") with lock(" + lock + ")");
		plugin.statusReporter.log("Triggering association of truck(" + truck + ") with lock(" + lock + ")");
		
		// A non-null association means one is already in progress, so that one is left untouched;
		// this early return also skips the status update at the end.
		if (plugin.association != null)
		{
			plugin.logger.error("Already running an association. Can not start another one.");
			return;
		}

		try
		{
			// Set up association packet
			plugin.associateMapper.set("type", 103);
			// Only the lowest 16 bits of each MAC go into the packet, and the same 16 bits serve
			// as the packet destinations below.
			plugin.associateMapper.set("base_station", truck.getMacLowest16());
			plugin.associateMapper.set("lock", lock.getMacLowest16());
			// Set up initial association state
			plugin.association = new LinkState();
			plugin.association.truckMac = truck;
			plugin.association.lockMac = lock;
			plugin.association.truckPacket.setDest(truck.getMacLowest16());
			plugin.association.truckPacket.setContent(plugin.associateMapper.getArray());
			plugin.association.lockPacket.setDest(lock.getMacLowest16());
			plugin.association.lockPacket.setContent(plugin.associateMapper.getArray());
			// Start association timer
			plugin.associationTimer.start(0, 25);
		}
		catch(Exception e)
		{
			// This catch can run after plugin.association has already been assigned above.
			plugin.logger.error("Unable to trigger association: " + e, e);
			plugin.endAssociation();
		}
		
		plugin.statusReporter.updateIfDue();
	}
}
