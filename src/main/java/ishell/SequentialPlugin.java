/*
 * Sends a rising serial number as packet type 3. init creates the tab and starts the timer, and
 * each tick while not paused packs serial into four bytes and sends them. Incoming packets are
 * ignored, and shutdown stops the timer.
 */
package ishell;

import ishell.device.MessagePacket;
import ishell.plugins.Plugin;
import ishell.util.Logging;
import ishell.util.TimerService;
import ishell.util.TimerServiceSink;

import org.apache.log4j.Category;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public class SequentialPlugin extends Plugin implements TimerServiceSink {
	private static Category log = Logging.get(SequentialPlugin.class);
	private Composite container = null;
	private TimerService timer = new TimerService(this);
	/** Next payload serial number */
	private int serial = 0;
	
	@Override
	public void timerServiceTimeout() {
		if (isPaused())
			return;
		
		// Send a packet
		byte[] b = new byte[4];
		// The bytes are big-endian, most significant first; for example, serial 258 becomes the
		// bytes 0, 0, 1, 2.
		b[0] = (byte)(serial >> 24);
		b[1] = (byte)(serial >> 16);
		b[2] = (byte)(serial >> 8);
		b[3] = (byte)(serial >> 0);
		
		this.sendPacket(3, b);
		
		log.debug("Sent serial number " + serial);
		// Paused ticks return before this line, so numbers resume without gaps. After
		// Integer.MAX_VALUE, the increment wraps to Integer.MIN_VALUE.
		serial++;
	}
	
	@Override
	public void receivePacket(MessagePacket packet) {
		// We don't receive packets (only send them over UART)
	}

	@Override
	public void shutdown() {
		this.timer.stop();
	}
	
	@Override
	public int[] init() {
		log.debug("Init");
		getTabItem(getName());
		container = getTabContainer(false);
		container.setLayout(new FillLayout());
		timer.start(500, 500);
		return new int[] { 3 };
	}
	
	@Override
	public String getDescription() {
		return "Sends sequential 32-bit numbers to the UART using the Custom1-packet type (3)";
	}

	@Override
	public String getName() {
		return "Sequential";
	}
}
