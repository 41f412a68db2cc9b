package ishell;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.CurveStream;

/**
 * The sample plot window of the Curve illustrator, fed by the stand-in's curve stream.
 */
class SamplePlotTest extends ProgramFixture {

	CurveWindowPlugin plugin;

	@BeforeEach
	void start() throws Exception {
		openWithNode(new CurveStream());
		plugin = activate(CurveWindowPlugin.class);
		connect(true);
	}

	/** Streams packets of 2 rows x 5 columns, 20 ms apart, and waits until all are stored */
	void stream(int id, int packets) {
		File csv = new File("iShelldata" + plugin.plot.shellId + "_device" + id + ".csv");
		int lines = Math.max(lines(csv), 0) + packets * 5;
		node.command("curves " + id + " " + packets + " 2 5 20");
		waitFor(() -> lines(csv) == lines);
		pause(600);
	}

	void pause(long ms) {
		long until = System.currentTimeMillis() + ms;
		waitFor(() -> System.currentTimeMillis() > until);
	}

	/** Opens the window through the Curve illustrator's toolbar button */
	PlotController openPlot() {
		for (Control c : plugin.getContainer().getParent().getChildren())
			if (c instanceof ToolBar)
				for (ToolItem item : ((ToolBar) c).getItems())
					if ("Sample plot".equals(item.getText()))
						click(item);
		waitFor(() -> plugin.plotWindow != null);
		PlotController plot = plugin.plotWindow;
		pause(300);
		return plot;
	}

	@Test
	void buttonPlotsChosenDeviceAndChannel() {
		stream(5, 100);
		stream(6, 20);
		PlotController plot = openPlot();
		assertEquals("5", plot.device.getText());
		assertEquals(500, plot.points.length);
		for (TimedSample p : plot.points)
			assertEquals(CurveStream.value(0, p.key), p.value, 0.0f);
		// opened in the middle of the long series
		ScrollBar bar = plot.canvas.getHorizontalBar();
		assertTrue(bar.getThumb() < 500);
		assertEquals(250 - bar.getThumb() / 2, bar.getSelection());

		plot.channel.setSelection(2);
		click(plot.channel);
		for (TimedSample p : plot.points)
			assertEquals(CurveStream.value(1, p.key), p.value, 0.0f);

		plot.device.setText("6");
		plot.device.notifyListeners(SWT.DefaultSelection, new Event());
		assertEquals(100, plot.points.length);
		assertArrayEquals(new String[] { "5", "6" }, plot.device.getItems());

		// a device with no data yet: an empty plot
		plot.device.setText("9");
		plot.device.notifyListeners(SWT.DefaultSelection, new Event());
		assertEquals(0, plot.points.length);
		stream(9, 2);
		assertEquals(10, plot.points.length);
	}

	@Test
	void refreshRules() {
		stream(5, 100);
		PlotController plot = openPlot();
		ScrollBar bar = plot.canvas.getHorizontalBar();
		plot.follow.setSelection(true);
		click(plot.follow);
		assertEquals(500 - bar.getThumb(), bar.getSelection());

		// unforced: read again, but the same points are kept; forced: taken anew
		TimedSample[] shown = plot.points;
		plot.refresh(false);
		assertSame(shown, plot.points);
		plot.refresh(true);
		assertNotSame(shown, plot.points);
		assertArrayEquals(shown, plot.points);

		// auto refresh off: neither packets nor the timer change the view, until Refresh
		click(plot.timerPanel.off);
		assertFalse(plot.timerPanel.timer.getEnabled());
		shown = plot.points;
		stream(5, 10);
		assertSame(shown, plot.points);
		click(plot.refreshButton);
		assertEquals(550, plot.points.length);
		assertEquals(550 - bar.getThumb(), bar.getSelection());

		// on again: new packets show by themselves, and Follow keeps the newest in view
		click(plot.timerPanel.on);
		stream(5, 10);
		assertEquals(600, plot.points.length);
		assertEquals(600 - bar.getThumb(), bar.getSelection());
	}
}
