/*
 * Checks that the toolbar's first action, Load polygons, logs one line per vertex of a topology
 * XML file in file order, and that a non-XML file logs a load error while the window stays open.
 * An appender on the action's logger collects the lines, and openFile answers the native open
 * dialog by posting keystrokes from display timers while the action blocks.
 */
package ishell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ishell.gui.SWTAppender;
import ishell.util.Logging;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.swt.SWT;
import org.junit.jupiter.api.Test;

/**
 * Load polygons on the main window's toolbar logs the vertices of a topology file.
 */
class LoadPolygonsTest extends ProgramFixture {

	/** Runs the action, typing the path into its open dialog's location field (Ctrl+L), again while it stays open */
	void openFile(File file, Runnable action) {
		// done stops the retries once the action returns; attempt sits in an array so the lambda
		// can reschedule itself.
		boolean[] done = { false };
		Runnable[] attempt = { null };
		attempt[0] = () -> {
			if (done[0])
				return;
			// Ctrl+L opens the dialog's location field; the path is typed 500 ms later unless the
			// action has already returned.
			post(SWT.KeyDown, (char) 0, SWT.CTRL);
			post(SWT.KeyDown, 'l', 'l');
			post(SWT.KeyUp, 'l', 'l');
			post(SWT.KeyUp, (char) 0, SWT.CTRL);
			display.timerExec(500, () -> {
				if (!done[0])
					type(file.getAbsolutePath());
			});
			// Tries again every 3 seconds while the dialog stays open, as when the keys arrived
			// before it was ready.
			display.timerExec(3000, attempt[0]);
		};
		// The timers run inside the dialog's event loop because action.run blocks until the dialog
		// closes; the first try waits 1.5 s.
		display.timerExec(1500, attempt[0]);
		action.run();
		done[0] = true;
	}

	@Test
	void logsVerticesInFileOrder() throws Exception {
		File topology = fresh("two.xml");
		topology.getParentFile().mkdirs();
		Files.writeString(topology.toPath(), "<topology><polygon><vertex x=\"1.5\" y=\"2\"/><vertex x=\"3\" y=\"-4\"/>"
				+ "</polygon><polygon><vertex x=\"0\" y=\"7.25\"/></polygon></topology>");
		File notXml = fresh("bad.poly");
		Files.writeString(notXml.toPath(), "1.5 2 3 -4");
		SWTAppender log = new SWTAppender();
		Logging.get(LoadPolygonsAction.class).addAppender(log);
		open();
		ActionContributionItem load = (ActionContributionItem) window.getToolBarManager().getItems()[0];
		assertEquals("Load polygons", load.getAction().getText());

		openFile(topology, load.getAction()::run);
		List<String> lines = new ArrayList<String>();
		while (log.hasMessages())
			lines.add(log.nextMessage().trim());
		assertEquals(4, lines.size());
		assertTrue(lines.get(1).endsWith("(1.5,2.0)") && lines.get(2).endsWith("(3.0,-4.0)")
				&& lines.get(3).endsWith("(0.0,7.25)"), lines.toString());

		openFile(notXml, load.getAction()::run);
		// The first message after the failed load is skipped; the second carries the error.
		log.nextMessage();
		assertTrue(log.nextMessage().contains("Unable to load the topology file"));
		assertTrue(window.getShell().isVisible());
	}
}
