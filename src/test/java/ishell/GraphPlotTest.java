/*
 * Feeds curve packets for two source ids to the Graph plot plugin. It checks that each id gets its
 * own visible shell titled "Device <id>", and that the embedded chart's height follows the number
 * of charts shown. It also runs the shell's menus to save, show FFT, clear and exit. menu flips
 * check items itself before firing Selection, because notifyListeners does not change the
 * selection.
 */
package ishell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ishell.util.Settings;
import ishell.util.Settings.SettingsKey;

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
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.CurveStream;

/**
 * The Graph plot opens a window per source id, on the program's display, with its menu.
 */
class GraphPlotTest extends ProgramFixture {

	GraphPlotPlugin plugin;

	@BeforeEach
	void start() throws Exception {
		Settings.instance().putInt(SettingsKey.plotter_time_range, 60000);
		openWithNode(new CurveStream());
		plugin = activate(GraphPlotPlugin.class);
		connect(true);
	}

	Shell window(String title) {
		// Only visible shells count; with no match, the result is null.
		for (Shell s : display.getShells())
			if (title.equals(s.getText()) && s.isVisible())
				return s;
		return null;
	}

	void menu(Shell shell, String title, String item) {
		// The & mnemonic markers are stripped from menu titles before comparing; item texts must
		// match exactly.
		for (MenuItem m : shell.getMenuBar().getItems())
			if (m.getText().replace("&", "").equals(title))
				for (MenuItem i : m.getMenu().getItems())
					if (i.getText().equals(item)) {
						if ((i.getStyle() & SWT.CHECK) != 0)
							i.setSelection(!i.getSelection());
						i.notifyListeners(SWT.Selection, new Event());
						return;
					}
		// An item that is not found fails the test and names the menu path that was asked for.
		throw new AssertionError(title + " > " + item);
	}

	/** Height of the chart image the plot windows show */
	static int chartHeight(Component... cs) {
		int h = 0;
		// Recurses through AWT containers and takes the tallest JLabel icon, where the chart image
		// is drawn.
		for (Component c : cs)
			h = Math.max(h, c instanceof JLabel ? ((JLabel) c).getIcon().getIconHeight()
					: c instanceof Container ? chartHeight(((Container) c).getComponents()) : 0);
		return h;
	}

	@Test
	void windowPerDeviceWithItsMenu() throws Exception {
		node.command("curves 7,8 1");
		waitFor(() -> window("Device 7") != null && window("Device 8") != null);
		Shell shell = window("Device 7");
		window("Device 8").dispose();
		shell.setSize(800, 600);
		// SWT_AWT keeps the embedded AWT frame under this data key on the composite.
		Frame frame = (Frame) shell.getChildren()[0].getData("org.eclipse.swt.awt.SWT_AWT.embeddedFrame");
		node.command("curves 7 9 2 5 50");
		File csv = new File("iShelldata" + plugin.curveSet.shellId + "_device7.csv");
		// one column, a row per chart: the frame is as high as the chart
		waitFor(() -> lines(csv) == 50 && chartHeight(frame) == 550 && frame.getHeight() == 550);

		File all = fresh("device7.xls");
		saveAs(all, () -> menu(shell, "File", "Save all data"));
		assertEquals(50, sheet(all, "Device 7").getPhysicalNumberOfRows());

		File view = fresh("device7_view.xls");
		saveAs(view, () -> menu(shell, "File", "Save view"));
		HSSFSheet sheet = sheet(view, "Device 7");
		assertEquals(50, sheet.getPhysicalNumberOfRows());
		// Row 49 is the last of 50; its cells 1 and 2 hold the two curves at that row's time.
		long t = (long) sheet.getRow(49).getCell(0).getNumericCellValue();
		assertEquals(CurveStream.value(0, t), sheet.getRow(49).getCell(1).getNumericCellValue(), 0.0);
		assertEquals(CurveStream.value(1, t), sheet.getRow(49).getCell(2).getNumericCellValue(), 0.0);

		menu(shell, "View", "Show FFT");
		menu(shell, "Edit", "Clear");
		DeviceLog log = (DeviceLog) plugin.curveSet.sortedNodes().iterator().next();
		assertTrue(log.sortedSeries().isEmpty());
		assertEquals(0, csv.length());
		// Once cleared, the chart shrinks from 550 to 250 pixels.
		waitFor(() -> chartHeight(frame) == 250);

		menu(shell, "File", "Exit");
		assertTrue(shell.isDisposed());
		// Exit deletes the device's csv.
		assertFalse(csv.exists());
	}
}
