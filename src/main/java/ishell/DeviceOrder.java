/*
 * Orders DeviceLog objects by ascending deviceId using subtraction.
 */
package ishell;

import java.util.Comparator;

final class DeviceOrder implements Comparator {
	public final int compare(Object o1, Object o2) {
		return ((DeviceLog) o1).deviceId - ((DeviceLog) o2).deviceId;
	}
}
