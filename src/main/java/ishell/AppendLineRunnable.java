package ishell;

import java.util.Date;

/**
 * Appends one line of a channel to the serial monitor, and to its log file while logging.
 */
final class AppendLineRunnable implements Runnable {

	private final SerialMonitorPlugin monitor;
	private final int channel;
	private final String line;

	AppendLineRunnable(SerialMonitorPlugin monitor, int channel, String line) {
		this.monitor = monitor;
		this.channel = channel;
		this.line = line;
	}

	public void run() {
		String source = channel == Integer.MAX_VALUE ? "iShell" : "ch " + channel;
		String text = monitor.timeFormat.format(new Date()) + " [" + source + "] " + line + "\n";
		if (!monitor.outputText.isDisposed()) {
			monitor.outputText.append(text);
			monitor.outputText.setTopIndex(monitor.outputText.getLineCount() - 1);
		}
		if (monitor.logWriter != null) {
			monitor.logWriter.print(text);
			monitor.logWriter.flush();
		}
	}
}
