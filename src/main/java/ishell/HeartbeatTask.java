/*
 * Sends a fixed 5-byte heartbeat frame over the SocketTransport every intervalMs while running and
 * connected, pacing itself with Tools.sleep. Other threads call markActive to restart the activity
 * timer. Once that timer expires, the loop reports the timeout to the connection and stops.
 */
package ishell;

import ishell.util.Logging;
import ishell.util.TimeDiff;
import ishell.util.Tools;

import org.apache.log4j.Category;

/**
 * Sends a fixed heartbeat frame every 500 ms while connected, until no activity has been marked for 2000 ms (4
 * intervals). It then notifies the connection once and ends.
 */
public class HeartbeatTask implements Runnable {

    private static Category log = Logging.get(HeartbeatTask.class);
    private SocketTransport connection = null;
    private int intervalMs = 500;
    /**
     * Four intervals: with intervalMs 500 the timeout is 2000 ms.
     */
    private int timeoutMs = 4*intervalMs;
    private TimeDiff activityTimer = new TimeDiff(timeoutMs);
    private boolean running = true;

    public HeartbeatTask(SocketTransport conn) {
        connection = conn;
        running = true;
    }

    @Override
    public void run() {
        // Restarts the timer when the loop begins, so the timeout counts from run() rather than
        // from construction.
        activityTimer.touch();
        while (running && connection.isConnected()) {
            if (activityTimer.isTimeout()) {
                running = false;
                connection.onHeartbeatTimeout();
                // Re-tests the loop condition, which now fails, so nothing more is sent after the
                // timeout.
                continue;
            }
            try {
                byte[] frm = new byte[5];
                frm[0] = 0x10;
                frm[1] = 0x02;
                frm[2] = 0x01;
                frm[3] = 0x10;
                frm[4] = 0x03;
                connection.writeRaw(frm);
                log.debug("Heartbeat sent");
            } catch (Exception e) {
                // A failed send is only logged; the loop keeps going and tries again on the next
                // interval.
                log.error("Could not send heartbeat: " + e, e);
            }
            Tools.sleep(intervalMs);
        }
    }

    public final void markActive() {
        activityTimer.touch();
    }

}
