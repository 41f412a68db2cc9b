/*
 * Drives the Curve illustrator with curve packets from the test node. It checks the chart, the
 * per-device csv files, pause and resume, workbook export of all data and of the view, and the
 * copy made when a workbook cannot be written. Clearing is checked last. The time range is set to
 * 1000 ms before the window opens, so the trimmed span is known.
 */
package ishell;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ishell.util.Settings;
import ishell.util.Settings.SettingsKey;

import java.io.File;
import java.nio.file.Files;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.CurveStream;

/**
 * The Curve illustrator fed by the stand-in's curve stream.
 */
class CurveIllustratorTest extends ProgramFixture {

	CurveWindowPlugin plugin;

	@BeforeEach
	void start() throws Exception {
		Settings.instance().putInt(SettingsKey.plotter_time_range, 1000);
		openWithNode(new CurveStream());
		plugin = activate(CurveWindowPlugin.class);
		connect(true);
	}

	/** Types the name into the "Write error" dialog once it shows, and presses Enter. */
	void answerNameDialog(String name) {
		// Re-schedules itself every 200 ms on the UI thread until the dialog exists, so it must be
		// started before the save that raises the dialog.
		display.timerExec(200, () -> {
			if (writeErrorDialog() != null)
				type(name);
			else
				answerNameDialog(name);
		});
	}

	File csv(int id) {
		// The file name is built from the plot's shellId and the device id, in the working
		// directory.
		return new File("iShelldata" + plugin.plot.shellId + "_device" + id + ".csv");
	}

	@Test
	void curvesPauseExportAndClear() throws Exception {
		// 30 packets of 2 rows x 5 columns, 10 ms apart, for devices 5 and 6: 1.5 s of data
		node.command("curves 5,6 30 2 5 50");
		// Each column becomes one csv line: 30 packets × 5 columns = 150 lines.
		waitFor(() -> lines(csv(5)) == 150 && lines(csv(6)) == 150);

		XYSeriesCollection curves = (XYSeriesCollection) plugin.plot.createChart(null).getXYPlot().getDataset();
		// Two devices with two rows each give four series.
		assertEquals(4, curves.getSeriesCount());
		for (XYSeries s : (java.util.List<XYSeries>) curves.getSeries()) {
			int row = s.getKey().toString().endsWith("curve 1") ? 0 : 1;
			// trimmed to the last 1000 ms before the end of the newest batch
			assertEquals(s.getMaxX() + 10 - 1000, s.getMinX(), 0.0);
			// Starts at 1 because the first point may be the interpolated edge sample added by
			// trimming, which need not match the stream's value.
			for (int i = 1; i < s.getItemCount(); i++)
				assertEquals(CurveStream.value(row, s.getX(i).longValue()), s.getY(i).floatValue(), 0.0f);
		}

		ToolBar bar = (ToolBar) ((Composite) plugin.getTabItem("Curve Illustrator").getControl()).getChildren()[0];
		PauseAction pause = (PauseAction) ((ActionContributionItem) bar.getItem(1).getData()).getAction();
		pause.run();
		// Pausing must re-lay out the toolbar so its width fits the longer Resume label.
		assertEquals(bar.computeSize(SWT.DEFAULT, SWT.DEFAULT).x, bar.getSize().x, "laid out for Resume");
		node.command("curves 5 4 2 5 50");
		// A fixed 500 ms wait, then a check that no lines arrived while paused.
		long until = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > until);
		assertEquals(150, lines(csv(5)));
		pause.run();
		node.command("curves 5 2 2 5 50");
		// After resuming, 2 packets × 5 columns add 10 lines: 150 + 10 = 160.
		waitFor(() -> lines(csv(5)) == 160);

		File all = fresh("all.xls");
		// CurveToggleAction with false exports all data; with true it exports only the view.
		saveAs(all, () -> new CurveToggleAction(plugin.plot, false).run());
		for (int id = 5; id <= 6; id++) {
			HSSFSheet sheet = sheet(all, "Device " + id);
			assertEquals(id == 5 ? 160 : 150, sheet.getPhysicalNumberOfRows());
			for (int r = 0; r < sheet.getPhysicalNumberOfRows(); r++) {
				HSSFRow row = sheet.getRow(r);
				long t = (long) row.getCell(0).getNumericCellValue();
				// Column 0 holds the time, and cells 5 and 6 hold the two rows' values.
				assertEquals(CurveStream.value(0, t), row.getCell(5).getNumericCellValue(), 0.0);
				assertEquals(CurveStream.value(1, t), row.getCell(6).getNumericCellValue(), 0.0);
			}
		}

		File view = fresh("view.xls");
		saveAs(view, () -> new CurveToggleAction(plugin.plot, true).run());
		HSSFSheet sheet = sheet(view, "Device 5");
		curves = (XYSeriesCollection) plugin.plot.createChart(null).getXYPlot().getDataset();
		XYSeries curve1 = curves.getSeries("ID 5, curve 1");
		// The view sheet has one row per point of curve 1 and ends at that curve's newest time.
		assertEquals(curve1.getItemCount(), sheet.getPhysicalNumberOfRows());
		assertEquals(curve1.getMaxX(), sheet.getRow(sheet.getLastRowNum()).getCell(0).getNumericCellValue(), 0.0);

		// a file that is no workbook cannot be written: another name is asked, the csv data copied there
		File bad = fresh("bad.xls");
		Files.writeString(bad.toPath(), "no workbook");
		answerNameDialog("copy.csv");
		saveAs(bad, () -> new CurveToggleAction(plugin.plot, false).run());
		for (int id = 5; id <= 6; id++) {
			// The answered name copy.csv turns into device_<id>_copy.csv for each device.
			File copy = new File("device_" + id + "_copy.csv");
			assertEquals(Files.readString(csv(id).toPath()), Files.readString(copy.toPath()));
			copy.delete();
		}

		new ClearCurvesAction(plugin.plot).run();
		assertEquals(0, ((XYSeriesCollection) plugin.plot.createChart(null).getXYPlot().getDataset()).getSeriesCount());
		// Clearing leaves the csv empty.
		assertEquals(0, csv(5).length());
		// a short packet is dropped, the plugin goes on
		node.command("send 105 00 05 00 0a");
		node.command("curves 6 1 2 5 50");
		// Five new lines show that packets after the short one are still parsed.
		waitFor(() -> lines(csv(6)) == 5);
	}
}
