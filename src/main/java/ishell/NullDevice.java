/*
 * Device with no connection behind it: every call except disconnect and toString logs a warning
 * and does nothing. Queries report not connected and Operation.NONE, and the program and reboot
 * triggers return false.
 */
package ishell;

import ishell.device.MacAddress;
import ishell.device.MessagePacket;
import ishell.device.Operation;
import ishell.device.iSenseDevice;
import ishell.util.Logging;

import org.apache.log4j.Category;

public class NullDevice extends iSenseDevice{

	private static Category log = Logging.get(NullDevice.class);
	
	@Override
	public final Operation getOperation() {
		log.warn("No device connection available (Ignoring action)");
		return Operation.NONE;
	}

	@Override
	public final boolean isConnected() {
		// Even this status check logs a warning on every call.
		log.warn("No device connection available (Ignoring action)");
		return false;
	}

	@Override
	public void send(MessagePacket msg) {
		log.warn("No device connection available (Ignoring action)");
	}

	/**
	 * Disconnecting is silent, unlike the other calls.
	 */
	@Override
	public final void disconnect() {
	}

	@Override
	public void triggerGetMacAddress() {
		log.warn("No device connection available (Ignoring action)");
	}

	@Override
	public boolean triggerProgram(FirmwareImage program) {
		log.warn("No device connection available (Ignoring action)");
		return false;
	}

	@Override
	public void triggerSetMacAddress(MacAddress macAddress) {
		log.warn("No device connection available (Ignoring action)");
	}

	@Override
	public boolean triggerReboot() {
		log.warn("No device connection available (Ignoring action)");
		return false;
	}

	@Override
	public String toString() {
		// Fixed text used when this device is printed.
		return "NullDevice";
	}

}
