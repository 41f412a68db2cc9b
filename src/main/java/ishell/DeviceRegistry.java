/*
 * Keeps devices in a map and returns them as a freshly built TreeSet ordered by EntryComparator.
 */
package ishell;

import java.util.Collection;
import java.util.HashMap;
import java.util.TreeSet;

/**
 * <p>
 * Contains (and sorts) all devices.
 * </p>
 *
 */
public final class DeviceRegistry {

	HashMap devices = new HashMap();
	
	public final Collection sortedDevices() {
		TreeSet result = new TreeSet(new EntryComparator());
		result.addAll(devices.values());
		return result;
	}
}
