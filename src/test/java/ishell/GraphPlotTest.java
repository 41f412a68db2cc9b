package ishell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ishell.plugins.PluginManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;

import javax.swing.JLabel;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.CurveStream;

/**
 * J7b: the Graph plot opens a window per source id, on the program's display, with its menu.
 */
class GraphPlotTest {

	CurvePlotHarness h;
	GraphPlotPlugin plugin;

	@BeforeEach
	void start() throws Exception {
		h = new CurvePlotHarness(GraphPlotPlugin.class, 60000);
		plugin = h.plugin(GraphPlotPlugin.class);
	}

	@AfterEach
	void stop() {
		PluginManager.getInstance().deactivatePlugin(plugin);
		h.stop();
	}

	Shell window(String title) {
		for (Shell s : h.display.getShells())
			if (title.equals(s.getText()) && s.isVisible())
				return s;
		return null;
	}

	void menu(Shell shell, String title, String item) {
		for (MenuItem m : shell.getMenuBar().getItems())
			if (m.getText().replace("&", "").equals(title))
				for (MenuItem i : m.getMenu().getItems())
					if (i.getText().equals(item)) {
						if ((i.getStyle() & SWT.CHECK) != 0)
							i.setSelection(!i.getSelection());
						i.notifyListeners(SWT.Selection, new Event());
						return;
					}
		throw new AssertionError(title + " > " + item);
	}

	/** Height of the chart image the window's plot shows, 0 before the first one */
	static int chartHeight(Component c) {
		if (c instanceof JLabel && ((JLabel) c).getIcon() != null)
			return ((JLabel) c).getIcon().getIconHeight();
		int h = 0;
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				h = Math.max(h, chartHeight(child));
		return h;
	}

	static int chartHeight() {
		int h = 0;
		for (Frame f : Frame.getFrames())
			h = Math.max(h, chartHeight(f));
		return h;
	}

	@Test
	void windowPerDeviceWithItsMenu() throws Exception {
		h.node.command("curves 7,8 10 2 5 50");
		h.waitFor(() -> window("Device 7") != null && window("Device 8") != null);
		File csv = new File("iShelldata" + plugin.curveSet.channelCount + "_device7.csv");
		h.waitFor(() -> CurvePlotHarness.lines(csv) == 50);
		Shell shell = window("Device 7");
		window("Device 8").dispose();
		shell.setSize(800, 600);
		h.waitFor(() -> chartHeight() == 550);

		File all = new File(System.getProperty("user.home"), "device7.xls");
		h.answerSaveDialog(all);
		menu(shell, "File", "Save all data");
		assertEquals(50, CurvePlotHarness.sheet(all, "Device 7").getPhysicalNumberOfRows());

		File view = new File(System.getProperty("user.home"), "device7_view.xls");
		h.answerSaveDialog(view);
		menu(shell, "File", "Save view");
		HSSFSheet sheet = CurvePlotHarness.sheet(view, "Device 7");
		assertEquals(50, sheet.getPhysicalNumberOfRows());
		long t = (long) sheet.getRow(49).getCell(0).getNumericCellValue();
		assertEquals(CurveStream.value(0, t), sheet.getRow(49).getCell(1).getNumericCellValue(), 0.0);
		assertEquals(CurveStream.value(1, t), sheet.getRow(49).getCell(2).getNumericCellValue(), 0.0);

		menu(shell, "View", "Show FFT");
		menu(shell, "Edit", "Clear");
		DeviceLog log = (DeviceLog) plugin.curveSet.sortedNodes().iterator().next();
		assertTrue(log.sortedSeries().isEmpty());
		assertEquals(0, csv.length());
		h.waitFor(() -> chartHeight() == 250);

		menu(shell, "File", "Exit");
		assertTrue(shell.isDisposed());
		assertFalse(csv.exists());
	}
}
