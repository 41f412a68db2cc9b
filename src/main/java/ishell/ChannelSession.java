package ishell;

import ishell.plugins.seraerial.SerAerialPacket;
import ishell.util.ByteArrayMapper;

import org.eclipse.swt.widgets.Composite;

/**
 * Status of one base station / lock pair, as their last debug messages told it. Each message
 * shows its line in the plugin's log on the display thread.
 */
final class ChannelSession {

	TruckSecurityPlugin plugin;

	/** Composite whose display shows the lines */
	private Composite container;

	int baseVolts;

	int lockMac;

	int io0;

	int io1;

	int trailerMv;

	int trailerThresh;

	int lockVolts;

	int truckMac;

	int lockState;

	ChannelSession(TruckSecurityPlugin plugin, Composite container) {
		this.plugin = plugin;
		this.container = container;
	}

	/** Takes the fields of a base debug message (102) and logs its line */
	void setStatusBase(SerAerialPacket packet, ByteArrayMapper mapper) {
		baseVolts = mapper.get("supply_voltage");
		lockMac = mapper.get("partner");
		io0 = mapper.get("IO_0");
		io1 = mapper.get("IO_1");
		trailerMv = mapper.get("trailer_millivolt");
		trailerThresh = mapper.get("trailer_treshold");
		container.getDisplay().syncExec(new BaseStatusLogger(this, packet));
	}

	/** Takes the fields of a lock debug message (101) and logs its line */
	void setStatusLock(SerAerialPacket packet, ByteArrayMapper mapper) {
		lockVolts = mapper.get("supply_voltage");
		truckMac = mapper.get("partner");
		lockState = mapper.get("lock_state");
		container.getDisplay().syncExec(new LockStatusLogger(this, packet));
	}
}
