/*
 * SerAerial plugin that decodes base-station, lock and associate-confirm packets and drives an
 * association between a lock and a truck. seraerialInit must run first: it builds the tab, the
 * TruckPanel and the byte mappers, then starts associationTimer with a 500 ms delay and period.
 * Packets of type 102 and 101 update a ChannelSession looked up or registered per base and lock
 * pair, while 104 packets set the truck or lock confirmation flag on the pending LinkState held in
 * association. Each timer tick resends the messages still unconfirmed until both sides confirm or
 * timeoutMs passes.
 */
package ishell;

import ishell.plugins.seraerial.SerAerialPacket;
import ishell.plugins.seraerial.SerAerialPlugin;
import ishell.util.ByteArrayMapper;
import ishell.util.ByteArrayMapper.Type;
import ishell.util.Logging;
import ishell.util.TimerService;
import ishell.util.TimerServiceSink;
import ishell.util.Tools;

import java.util.HashMap;

import org.apache.log4j.Category;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public final class TruckSecurityPlugin extends SerAerialPlugin implements TimerServiceSink {

	Category logger = Logging.get(this);
	
	Composite container = null;
	
	/**
	 * Each tick calls timerServiceTimeout; seraerialInit and endAssociation both start it with a
	 * 500 ms delay and period.
	 */
	TimerService associationTimer = new TimerService(this);

	private ByteArrayMapper baseMapper = null;

	private ByteArrayMapper lockMapper = null;

	ByteArrayMapper associateMapper = null;
	
	private ByteArrayMapper confirmMapper = null;
	
	TruckPanel statusReporter = null;

	/** Association in progress, null when none */
	LinkState association = null;
	
	/** Time allowed for an association to complete */
	private int timeoutMs = 20000;
	
	/** Sessions keyed by base station and lock */
	HashMap associations = new HashMap();
	
	
	/**
	 * Timeout of the timer service
	 */
	public final void timerServiceTimeout() {
		// Ticks that return here skip updateIfDue, so the panel is not refreshed while paused or
		// idle.
		if (isPaused() || association == null) { 
			return;
		}

		// Completion is checked before the timeout, so an association that finishes late is still
		// reported as done rather than failed.
		if (association.isActive()) {
			logger.info(
				"OK, association of lock("+
					association.lockMac+") "+
					"with truck("+association.truckMac+") done.");
			
			statusReporter.log(
				"Association of lock("+
					association.lockMac+") "+
					"with truck("+association.truckMac+") done");
			
			endAssociation();
		}
		else if (association.timeDiff.ms() > timeoutMs) {
			// Once association.timeDiff.ms() exceeds timeoutMs, for example 20500 against 20000,
			// the attempt ends as failed and both confirmation flags are logged.
			logger.warn(
				"Association failed due to a timeout, "+
					"lock("+association.lockMac+","+association.lockAssociated+") "+
					"with truck("+association.truckMac+","+association.truckAssociated+") done.");

			statusReporter.log(
				"Association failed due to a timeout, "+
					"lock("+association.lockMac+","+association.lockAssociated+") "+
					"with truck("+association.truckMac+","+association.truckAssociated+") done.");
			
			endAssociation();
		}
		else {
			logger.debug("Transmitting base and lock messages");
			// truckPacket is repeated until the truck confirms (truckAssociated). lockPacket is
			// repeated until the lock confirms (lockAssociated). Both flags are set in the 104 case below.
			if (!association.truckAssociated) {
				seraerialTransmit(association.truckPacket);
			}
			if (!association.lockAssociated) {
				seraerialTransmit(association.lockPacket);
			}
		}
		statusReporter.updateIfDue();
	}


	/**
	 * Drop the current association and restart the timer
	 */
	final void endAssociation() {
		logger.debug("Removing association task");
		// With association null, later ticks return early and 104 packets are ignored until a new
		// LinkState is set.
		association = null;
		associationTimer.start(500, 500);
	}


	/**
	 * Look up the session of a base station and lock, registering it on the
	 * display thread if it does not exist yet
	 */
	private ChannelSession findAssociation(int baseStation, int lock) {
		
		
		// The key joins both ids, so base 3 with lock 7 gives "base: 3 / lock: 7" and the same
		// pair always maps to the same session.
		String id = "base: "+baseStation+" / lock: "+lock;
		logger.debug("Looking for : "+id); 
		
		ChannelSession ch = (ChannelSession)associations.get(id);
		
		if (ch == null) {
			// syncExec blocks until the registration task has run on the display thread, so the
			// second lookup can see the new session; if nothing was stored, null is returned and
			// the caller's setStatus call throws, which seraerialHandlePacket catches and logs.
			container.getDisplay().syncExec(new SessionRegistrationThread(this, id));
			ch = (ChannelSession)associations.get(id);
		}
		
		return ch;
	}


	public final void seraerialHandleConfirm(SerAerialPacket pkt) {
		logger.debug("Confirm received: "+pkt.getTries()+" tries, options: "+pkt.getOpts());
	}
	
	
	public final void seraerialHandlePacket(SerAerialPacket pk) {

		if (isPaused()) {
			return;
		}
		
		logger.debug("Rx packet from "+pk.getSrc());
		
		// The first content byte is masked with 0xFF so that 0x80 reads as 128, not -128; types
		// other than 102, 101 and 104 do nothing. Any exception from parsing or session lookup is
		// logged, and the panel refresh below still runs.
		try {
			// first byte is the message type
			switch (0xFF & pk.getContent()[0]) {
			
				case 102 :
					baseMapper.setArray(pk.getContent());
					logger.debug("Base debug message received from "+pk.getSrc());
					// In a base packet the sender is the base station and the decoded partner is
					// the lock; the lock case swaps these roles, so both message kinds of one pair
					// reach the same session.
					ChannelSession cs = findAssociation(pk.getSrc(), baseMapper.get("partner"));
					cs.setStatusBase(pk, baseMapper);
					break;
				
				case 101 :
					lockMapper.setArray(pk.getContent());
					logger.debug("Lock debug message received from "+pk.getSrc());
					ChannelSession c = findAssociation(lockMapper.get("partner"), pk.getSrc());
					c.setStatusLock(pk, lockMapper);
					break;
				
				case 104:
					if (association != null) {
						confirmMapper.setArray(pk.getContent());
						logger.debug("Associate confirm message received from "+pk.getSrc());
						int result = confirmMapper.get("success");

						int uid = pk.getSrc();
					    
						if (association != null) {
							// Only the lowest 16 bits of each MAC are compared with the sender id;
							// a sender matching neither leaves both flags unchanged.
							if (association.truckMac.getMacLowest16() == uid) {
					    
								// A success value of 0 means declined and leaves the flag unset,
								// so the message keeps being resent until the timeout.
								if (result != 0) {
									logger.info("Truck["+Tools.toHexString(pk.getSrc())+"] confirmed association");
									association.truckAssociated = true;
								}
								else {
									logger.error("Truck["+Tools.toHexString(pk.getSrc())+"] declined association");
								}
							}
							else if (association.lockMac.getMacLowest16() == uid){
								if (result != 0) {
									logger.info("Lock["+Tools.toHexString(pk.getSrc())+"] confirmed association");
									association.lockAssociated = true;
								}
								else {
									logger.error("Lock["+Tools.toHexString(pk.getSrc())+"] declined association");
								}
							}
							else {
								logger.warn("Received unexpected association message from "+Tools.toHexString(pk.getSrc()));
							}
							
							// If this packet completes the pair, the association ends at once
							// instead of waiting for the next tick.
							if (association.isActive()) {
								logger.info("Association ok. Done.");
								endAssociation();
							}
						}
					}
					break;
					
			}
		}
		catch (Exception e) {
			logger.error("Unable to parse message: "+e, e);
		}
		
		statusReporter.updateIfDue();
	}

	public final void seraerialInit() {

		logger.debug("Init: "+getName());
		getTabItem(getName());
		
		container = getTabContainer(true);
		container.setLayout(new FillLayout());

		
		statusReporter = new TruckPanel(this);
		
		
		baseMapper = new ByteArrayMapper();
		lockMapper = new ByteArrayMapper();
		associateMapper = new ByteArrayMapper();
		confirmMapper = new ByteArrayMapper();

		try {
			// message head
			ByteArrayMapper mm = new ByteArrayMapper();
			// mm holds only the one-byte type field and is added first to all four mappers,
			// matching the type byte that the packet switch reads.
			mm.addMapping(Type.Uint8, "type");
			
			// Base station struct for debug
			baseMapper.addMapping(mm);
			baseMapper.addMapping(Type.Uint16, "supply_voltage");
			baseMapper.addMapping(Type.Uint16, "partner");
			baseMapper.addMapping(Type.Bool, "IO_0");
			baseMapper.addMapping(Type.Bool, "IO_1");
			baseMapper.addMapping(Type.Uint16, "trailer_millivolt");
			baseMapper.addMapping(Type.Uint16, "trailer_treshold");
			baseMapper.setup();
			
			// Lock struct for debug
			lockMapper.addMapping(mm);
			lockMapper.addMapping(Type.Uint16, "supply_voltage");
			lockMapper.addMapping(Type.Uint16, "partner");
			lockMapper.addMapping(Type.Bool, "lock_state");
			lockMapper.setup();
			
			// Associate message for init
			associateMapper.addMapping(mm);
			associateMapper.addMapping(Type.Uint16, "base_station");
			associateMapper.addMapping(Type.Uint16, "lock");
			associateMapper.setup();

			confirmMapper.addMapping(mm);
			confirmMapper.addMapping(Type.Bool, "success");
			confirmMapper.setup();

			logger.debug("baseDebugMsg: "        +baseMapper.toDebugString());
			logger.debug("lockDebugMsg: "        +lockMapper.toDebugString());
			logger.debug("associateMsg: "        +associateMapper.toDebugString());
			logger.debug("associateConfirmMsg: " +confirmMapper.toDebugString());
		}
		catch (Exception e) {
			// A mapping failure is only logged; initialisation goes on and the timer still starts.
			logger.error("Unable to create network message mapping: "+e, e);
		}

		associationTimer.start(500, 500);

		statusReporter.updateIfDue();
	}


	/**
	 * Plugin shutdown
	 */
	public final void seraerialShutdown() {
		logger.debug("Shutdown: "+getName());
		// Stopping the timer ends the ticks but leaves association and the sessions as they are.
		associationTimer.stop();
	}


	public final String getDescription() {
		return "Haulguard application for monitoring the security of a truck";
	}


	public final String getName() {
		return "Haulguard Truck";
	}
	
}
