/*
 * Background thread that builds a ChannelSession for the manager and its container, then stores it
 * under the session name.
 */
package ishell;

final class SessionRegistrationThread extends Thread {	
	private String sessionName;
	private TruckSecurityPlugin manager;
	
	SessionRegistrationThread(TruckSecurityPlugin manager, String sessionName) {
		this.manager = manager;
		this.sessionName = sessionName;
	}
	
	public final void run() {
		ChannelSession s = new ChannelSession(manager, manager.container);
		manager.associations.put(sessionName, s);
	}
}
