/*
 * Runs the range check tab end to end. It activates RangeCheckPlugin in a connected main window,
 * presses its Swing buttons and fills its parameter fields on the Swing thread, and waits for each
 * expected log line. The test builds and edits the node list, sets up a two-node sequence,
 * measures, reads the data, writes the result workbook and reads it back, then erases and resets.
 * The list and result files lie in the working directory and are deleted before and after each
 * test.
 */
package ishell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.FileInputStream;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.RangeCheckNodes;

/**
 * The range check tab of the main window against the stand-in's radio nodes.
 */
class RangeCheckTest extends ProgramFixture {

	/**
	 * These are fixed names in the working directory that the plugin writes to. Deleting both
	 * first keeps a file from an earlier run out of the checks.
	 */
	static final File LIST = new File("nodelist.xml"), RESULT = new File("versuch000.xls");

	RangeCheckPlugin plugin;

	@BeforeEach
	void start() throws Exception {
		LIST.delete();
		RESULT.delete();
		openWithNode(new RangeCheckNodes());
		node.command("rcdist 200 5");
	}

	@AfterEach
	void stop() {
		super.stop();
		LIST.delete();
		RESULT.delete();
	}

	/**
	 * Adds the whole log to the timeout error, so a failing wait shows what the plugin last
	 * reported.
	 */
	void waitFor(BooleanSupplier condition) {
		try {
			super.waitFor(condition);
		} catch (AssertionError e) {
			throw new AssertionError("timed out; log:\n" + plugin.logPanel.logArea.getText());
		}
	}

	/** Runs r on the Swing thread, as a click would */
	void swing(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/**
	 * Searches the component tree depth first and returns the first button whose text matches
	 * exactly, or null.
	 */
	AbstractButton button(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
				return (AbstractButton) child;
			}
			if (child instanceof Container) {
				AbstractButton b = button((Container) child, text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	/** Presses the button and waits for the log line it should give */
	void press(String text, String expectedLog) throws Exception {
		// A missing button gives null here, and the click then throws a NullPointerException.
		AbstractButton b = button(plugin.logPanel.panel, text);
		swing(b::doClick);
		// With an empty expected text the wait ends at once, because every string contains the
		// empty string.
		waitFor(() -> plugin.logPanel.logArea.getText().contains(expectedLog));
	}

	void select(int index) throws Exception {
		swing(() -> plugin.nodeList.setSelectedIndex(index));
	}

	void field(int ndx, String value) throws Exception {
		swing(() -> plugin.logPanel.parameterTable.setValue(ndx, value));
	}

	/**
	 * Parameter fields by index: 2 address, 3 x, 4 y, 6 and 7 minimum and maximum power, 12 packet
	 * count. The reread list below confirms this for address, minimum power and packet count.
	 */
	void newNode(int address, int x, int y) throws Exception {
		press("New Node", "");
		field(2, "" + address);
		field(3, "" + x);
		field(4, "" + y);
		field(6, "-30");
		field(7, "-24");
		field(12, "5");
		press("Save Node", "saved");
		// Clearing the log keeps the next press from matching a line left over from this one.
		swing(() -> plugin.logPanel.logArea.setText(""));
	}

	@Test
	void nodeListSequenceMeasurementAndResultFile() throws Exception {
		plugin = activate(RangeCheckPlugin.class);
		connect(true);
		assertEquals(0, plugin.nodeList.nodes.size());

		newNode(100, 0, 0);
		newNode(200, 3, 4);
		press("New Node", "");
		field(2, "abc");
		press("Save Node", "**ERROR** - Wrong Input");
		press("Add NodeAdr", "No node loaded");
		newNode(300, 0, 0);
		select(2);
		// Deleting index 2 removes the third node, address 300, and rewrites the list file, so
		// reading it from disk gives two nodes.
		press("Delete Node", "node deleted");
		RangeCheckNodeList reread = new NodeListXml(LIST.getPath()).readNodes();
		assertEquals(2, reread.nodes.size());
		assertEquals(200, reread.getNode(1).address);
		assertEquals(-30, reread.getNode(1).minTransmittingPower);
		assertEquals(5, reread.getNode(1).packageNumber);

		select(0);
		press("Load Node", "node with ID 1 loaded");
		select(1);
		press("Add NodeAdr", "node with ID 1 has next Node 2");
		press("Load Node", "node with ID 2 loaded");
		select(0);
		press("Add NodeAdr", "Wrong Sequence");
		// Field 8 is the next node id; 9 names no node in the list.
		field(8, "9");
		press("Save Node", "NextNodeID is wrong!");
		// an unsaved next node: configured as the last node
		field(8, "1");
		press("config Node", "node with ID 2(200) is last Node");

		press("Load Node", "node with ID 1 loaded");
		field(6, "200");
		press("config Node", "Wrong Input");
		field(6, "-30");
		press("config Node", "Packet with 11 received100");
		String log = plugin.logPanel.logArea.getText();
		// split with limit -1 keeps trailing empty parts, so the part count minus one is the
		// number of times the text occurs. The invalid power of 200 sent no erase.
		assertEquals(1, log.split("Packet with 66 received100", -1).length - 1, "one erase, for the valid config");
		press("start Test", "Packet with 22 received100");
		waitFor(() -> plugin.started);
		select(1);
		press("Load Node", "node with ID 2 loaded");
		press("get Data", "End of Data");
		field(13, "two nodes");
		press("write File", "has been written");

		HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(RESULT));
		assertEquals("Overview Description Node 1 Node 2", book.getSheetName(0) + " " + book.getSheetName(1)
				+ " " + book.getSheetName(2) + " " + book.getSheetName(3));
		// The 11 rows match a header row plus 5 packets at each of the two powers, -30 and -24.
		assertEquals(11, book.getSheetAt(3).getPhysicalNumberOfRows());
		HSSFRow overview = book.getSheetAt(0).getRow(3);
		assertEquals("Node 1", overview.getCell(1).getStringCellValue());
		assertEquals("Node 2", overview.getCell(2).getStringCellValue());
		// Node 1 at (0, 0) and node 2 at (3, 4) are 5 apart. Cells 4 and 5 hold the 5 packets at
		// each power.
		assertEquals(5.0, overview.getCell(3).getNumericCellValue());
		assertEquals(5.0, overview.getCell(4).getNumericCellValue());
		assertEquals(5.0, overview.getCell(5).getNumericCellValue());
		assertTrue(overview.getCell(10).getNumericCellValue() < overview.getCell(11).getNumericCellValue());

		press("delete Flash", "Packet with 66 received200");
		press("Reset", "RESET");
		assertNull(plugin.logPanel.statusPanel.startNode);
	}
}
