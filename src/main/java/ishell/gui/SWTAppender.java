/*
 * A log4j appender that formats each event with its pattern layout and puts the text in a
 * concurrent queue, so logging threads can add lines while a reader polls them off in order.
 */
package ishell.gui;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Keeps log lines until the LogView takes them.
 */
public class SWTAppender extends AppenderSkeleton {

	private final Queue<String> messages = new ConcurrentLinkedQueue<String>();

	public SWTAppender() {
		setLayout(new PatternLayout("%d{HH:mm:ss} %-5p %c{1} - %m"));
	}

	@Override
	protected void append(LoggingEvent event) {
		messages.add(getLayout().format(event));
	}

	public boolean hasMessages() {
		return !messages.isEmpty();
	}

	/**
	 * Returns null once the queue is empty.
	 */
	public String nextMessage() {
		return messages.poll();
	}

	@Override
	public boolean requiresLayout() {
		return true;
	}

	@Override
	public void close() {
	}
}
