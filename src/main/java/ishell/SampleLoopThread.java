package ishell;

import ishell.util.Tools;

import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Composite;

/**
 * Background loop of the Nanotron range check: stops a recording once durationSeconds have
 * passed, when durationSeconds is more than 0.
 */
final class SampleLoopThread extends Thread {

	private final NanotronRangeCheckPlugin plugin;

	/** When the running recording was first seen, 0 while none runs; used on the UI thread only */
	private long recordingSince;

	SampleLoopThread(NanotronRangeCheckPlugin plugin) {
		super("SampleLoopThread");
		this.plugin = plugin;
		setDaemon(true);
	}

	public void run() {
		while (true) {
			Tools.sleep(100);
			Composite container = plugin.container;
			try {
				if (container != null && !container.isDisposed()) {
					container.getDisplay().syncExec(this::check);
				}
			} catch (SWTException e) {
				// the tab or the display went away meanwhile
			}
		}
	}

	/** Runs on the UI thread, where toggleRecording and the node list change */
	private void check() {
		boolean recording = false;
		for (DeviceRecord node : plugin.nodeList.nodes) {
			recording |= node.comment.equalsIgnoreCase("Recording");
		}
		if (!recording) {
			recordingSince = 0;
			return;
		}
		long now = System.currentTimeMillis();
		if (recordingSince == 0) {
			recordingSince = now;
		}
		if (plugin.durationSeconds > 0 && now - recordingSince >= plugin.durationSeconds * 1000L) {
			recordingSince = 0;
			plugin.toggleRecording();
		}
	}
}
