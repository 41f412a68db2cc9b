package ishell.util;

/**
 * Called by a TimerService on every period.
 */
public interface TimerServiceSink {

	void timerServiceTimeout();
}
