package ishell.util;

/**
 * Stopwatch: the time since it was made or last touched, and a timeout check against it.
 */
public class TimeDiff {

	private long start = System.currentTimeMillis();

	private int timeoutMs = 0;

	public TimeDiff() {
	}

	public TimeDiff(int timeoutMs) {
		this.timeoutMs = timeoutMs;
	}

	public void touch() {
		start = System.currentTimeMillis();
	}

	public long ms() {
		return System.currentTimeMillis() - start;
	}

	public long s() {
		return ms() / 1000;
	}

	public boolean isTimeout() {
		return ms() > timeoutMs;
	}
}
