package ishell.util;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Category;

/**
 * Calls its sink after a delay and then on every period, on a timer thread of its own, until
 * stopped. A tick that throws is logged, and the next tick runs.
 */
public class TimerService {

	private static Category log = Logging.get(TimerService.class);

	private final TimerServiceSink sink;

	private Timer timer = null;

	public TimerService(TimerServiceSink sink) {
		this.sink = sink;
	}

	public synchronized void start(int delayMs, int periodMs) {
		stop();
		timer = new Timer("TimerService", true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					sink.timerServiceTimeout();
				} catch (Exception e) {
					log.error("Timer tick failed: " + e, e);
				}
			}
		}, delayMs, periodMs);
	}

	public synchronized void stop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}
