package ishell;

import ishell.device.MessagePlainText;

/**
 * Appends a line of plain text to the serial monitor, and to its log file while logging.
 */
final class AppendPlainTextRunnable implements Runnable {

	private final SerialMonitorPlugin monitor;
	private final MessagePlainText text;

	AppendPlainTextRunnable(SerialMonitorPlugin monitor, MessagePlainText text) {
		this.monitor = monitor;
		this.text = text;
	}

	public void run() {
		if (!monitor.outputText.isDisposed()) {
			monitor.outputText.append(text + "\n");
			monitor.outputText.setTopIndex(monitor.outputText.getLineCount() - 1);
		}
		if (monitor.logWriter != null) {
			monitor.logWriter.println(text);
			monitor.logWriter.flush();
		}
	}
}
