/*
 * Checks the Or32 tab against an object file compiled by g++ from a small C++ source holding a
 * global int, a static buffer and a namespaced function. Before each test the source is compiled,
 * its path is stored as the or32_file setting and the window opened; afterward the setting is
 * emptied. The first test compares the Text, Data and BSS labels with the size tool's output, then
 * checks column sorting, Ctrl+A selection totals, demangling, a non-ELF file and reloading another
 * file; the second calls the column sorter directly.
 */
package ishell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ishell.ColumnSorter.Column;
import ishell.util.Settings;
import ishell.util.Settings.SettingsKey;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Or32 tab of the main window with an object file compiled by g++.
 */
class Or32ViewTest extends ProgramFixture {

	/**
	 * JUnit gives each test a fresh temporary directory for sources and object files.
	 */
	@TempDir
	Path dir;
	Or32SymbolsPanel panel;

	@BeforeEach
	void start() throws Exception {
		Path source = dir.resolve("a.cpp");
		Files.writeString(source, "int counter = 3;\nstatic char buf[100];\n"
				+ "namespace ns { int twice(int x) { buf[x] = 1; return 2 * x + counter; } }\n");
		// Compiles without linking, so the table lists the object's own three symbols.
		run("g++", "-c", source.toString(), "-o", dir.resolve("a.or32").toString());
		// The path is stored before open, and the tab already shows the file's symbols when it
		// opens.
		Settings.instance().put(SettingsKey.or32_file, dir.resolve("a.or32").toString());
		open();
		panel = (Or32SymbolsPanel) tab("Or32");
	}

	@AfterEach
	void stop() {
		// Empties or32_file so later windows load no object file.
		Settings.instance().put(SettingsKey.or32_file, "");
		super.stop();
	}

	String run(String... cmd) throws Exception {
		// stderr is merged into stdout and read fully before waitFor, so the process cannot stall
		// on a full pipe; a nonzero exit fails with the output shown.
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(0, p.waitFor(), out);
		return out;
	}

	Control tab(String title) {
		for (CTabItem item : window.tabs.tabFolder.getItems())
			if (item.getText().equals(title))
				return item.getControl();
		throw new AssertionError("no tab " + title);
	}

	/** The value label beside the label with the given text */
	Label label(String title) {
		// Child 1 of the panel holds title labels each followed by its value label, so i stops one
		// short of the end.
		Control[] labels = ((Composite) panel.getChildren()[1]).getChildren();
		for (int i = 0; i < labels.length - 1; i++)
			if (labels[i] instanceof Label && ((Label) labels[i]).getText().equals(title))
				return (Label) labels[i + 1];
		throw new AssertionError("no label " + title);
	}

	String value(String title) {
		return label(title).getText();
	}

	String[] column(int index) {
		Table table = panel.viewer.getTable();
		String[] values = new String[table.getItemCount()];
		for (int i = 0; i < values.length; i++)
			values[i] = table.getItem(i).getText(index);
		return values;
	}

	long[] sizes() {
		// Column 1 holds sizes as decimal numbers.
		return Arrays.stream(column(1)).mapToLong(Long::parseLong).toArray();
	}

	@Test
	void objectFileListsSortsSumsAndResolves() throws Exception {
		Table table = panel.viewer.getTable();
		assertEquals(3, table.getItemCount());
		String[] size = run("size", dir.resolve("a.or32").toString()).split("\n")[1].trim().split("\\s+");
		assertEquals(size[0], value("Text:"));
		assertEquals(size[1], value("Data:"));
		assertEquals(size[2], value("BSS:"));
		// The total label equals the sum of all symbol sizes in the table.
		long total = Arrays.stream(sizes()).sum();
		assertEquals(String.valueOf(total), value("Total size:"));

		// The first click sorts names ascending; the second reverses them, so the first name ends
		// up third of the three rows.
		click(panel.symbolColumn);
		String[] names = column(0);
		String[] sorted = names.clone();
		Arrays.sort(sorted);
		assertEquals(Arrays.asList(sorted), Arrays.asList(names));
		click(panel.symbolColumn);
		assertEquals(sorted[0], column(0)[2]);
		click(panel.sizeColumn); // the direction flips across columns: now ascending
		long[] asc = sizes();
		assertTrue(asc[0] < asc[1] && asc[1] < asc[2], Arrays.toString(asc));
		click(panel.sizeColumn);
		long[] desc = sizes();
		assertTrue(desc[0] > desc[1] && desc[1] > desc[2], Arrays.toString(desc));

		// Ctrl+A selects all rows, so the selection size equals the total.
		Event ctrlA = new Event();
		ctrlA.stateMask = SWT.CTRL;
		ctrlA.keyCode = 'a';
		table.notifyListeners(SWT.KeyDown, ctrlA);
		assertEquals(String.valueOf(total), value("Size of selection:"));

		// Resolve symbols demangles the names, giving ns::twice(int).
		for (Control c : ((Composite) panel.getChildren()[1]).getChildren())
			if (c instanceof Button && ((Button) c).getText().equals("Resolve symbols"))
				c.notifyListeners(SWT.Selection, new Event());
		assertTrue(Arrays.asList(column(0)).contains("ns::twice(int)"), Arrays.toString(column(0)));

		File bad = dir.resolve("bad.or32").toFile();
		Files.writeString(bad.toPath(), "not an ELF file\n");
		Settings.instance().put(SettingsKey.or32_file, bad.toString());
		// With no prompt the non-ELF path from the setting is tried: the three old rows stay and
		// the Log tab gets the parse error.
		window.openOr32.setPromptForFile(false);
		assertEquals(3, table.getItemCount());
		StyledText log = (StyledText) ((Composite) tab("Log")).getChildren()[0];
		waitFor(() -> log.getText().contains("Unable to parse elf file: " + bad));

		// another file: the size labels are laid out for the new values
		Files.writeString(dir.resolve("b.cpp"), "int big[1000] = {1};\n");
		run("g++", "-c", dir.resolve("b.cpp").toString(), "-o", dir.resolve("b.or32").toString());
		Settings.instance().put(SettingsKey.or32_file, dir.resolve("b.or32").toString());
		window.openOr32.setPromptForFile(false);
		// big holds 1000 four-byte ints with a nonzero initializer, so it lands in data as 4000
		// bytes.
		assertEquals("4000", value("Data:"));
		// The value label is resized to fit the longer number.
		assertEquals(label("Data:").computeSize(SWT.DEFAULT, SWT.DEFAULT).x, label("Data:").getSize().x);
	}

	@Test
	void sorterOrdersByItsColumnInTheTablesDirection() {
		// small sorts after big by name and before it by size.
		NamedValue small = new NamedValue("b", 1), big = new NamedValue("a", 2);
		Table table = panel.viewer.getTable();
		ColumnSorter sorter = panel.sorter;
		sorter.column = null;
		// With no column compare returns 0, leaving the order as it is.
		assertEquals(0, sorter.compare(panel.viewer, small, big));
		table.setSortDirection(SWT.UP);
		sorter.column = Column.SYMBOL;
		// SWT.UP is ascending: b after a by name, 1 before 2 by size.
		assertTrue(sorter.compare(panel.viewer, small, big) > 0);
		sorter.column = Column.SIZE;
		assertTrue(sorter.compare(panel.viewer, small, big) < 0);
		table.setSortDirection(SWT.DOWN);
		// SWT.DOWN reverses both orders.
		assertTrue(sorter.compare(panel.viewer, small, big) > 0);
		sorter.column = Column.SYMBOL;
		assertTrue(sorter.compare(panel.viewer, small, big) < 0);
	}
}
