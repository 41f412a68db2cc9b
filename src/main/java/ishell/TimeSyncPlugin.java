/*
 * Plugin that, unless paused, answers each packet passed to receivePacket by sending a type 0x03
 * packet holding the current time. The payload is seconds since 1.1.2000 plus one hour as 32 bits,
 * then the millisecond part as 16 bits. init sets the tab icon and returns 0x6D.
 */
package ishell;

import ishell.device.MessagePacket;
import ishell.plugins.Plugin;
import ishell.util.IconTheme;
import ishell.util.Logging;

import java.util.Date;

import org.apache.log4j.Category;

public class TimeSyncPlugin extends Plugin {

	private static Category log = Logging.get(TimeSyncPlugin.class);

	@Override
	public void receivePacket(MessagePacket msg) {
		if (isPaused())
			return;
		byte[] data = new byte[6];
		Date now = new Date();
		long gmtTime = now.getTime() - 946684800000L; // Subtract milliseconds up to 1.1.2000
		long oneHour = 1 * 60 * 60 * 1000;
		gmtTime += oneHour;

		// Example: 3,600,123 ms gives sec 3600 and milis 123, sent high byte first as 00 00 0E 10
		// 00 7B.
		int sec = (int) (gmtTime / 1000);
		short milis = (short) (gmtTime % 1000);
		data[0] = (byte) (sec >> 24);
		data[1] = (byte) (sec >> 16);
		data[2] = (byte) (sec >> 8);
		data[3] = (byte) sec;
		data[4] = (byte) (milis >> 8);
		data[5] = (byte) (milis);

		sendPacket(0x03, data);
		log.debug("Sent time " + sec + "sec " + milis + "ms");
	}

	@Override
	public void shutdown() {
	}

	@Override
	public int[] init() {
		log.debug("Init");
		getTabItem(getName()).setImage(IconTheme.lookup("appointment-new"));
		return new int[] { 0x6D };
	}

	@Override
	public String getDescription() {
		return "Sends the passed time since 1.1.2000 (seconds as 32bit, ms as 16bit)";
	}

	@Override
	public String getName() {
		return "TimeProvider";
	}

}
