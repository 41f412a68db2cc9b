package ishell.util;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Calls its sink after a delay and then on every period, on a timer thread of its own, until
 * stopped.
 */
public class TimerService {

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
				sink.timerServiceTimeout();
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
