/*
 * Tests the range check parts outside the GUI. NodeListXml writes and reads RangeCheckNodeList
 * files. NodeStore collects per-node sheets through PacketSheetWriter and sums them into an
 * Overview sheet saved as a workbook. PacketHandlerThread parses a data record packet into the
 * sheet of the node loaded through NodeActionHandler. Workbooks are read back with Apache POI and
 * compared cell by cell.
 */
package ishell;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ishell.plugins.seraerial.SerAerialPacket;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

import javax.swing.JTextArea;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The node list file, the result workbook and the parsing of the nodes' data records.
 */
class RangeCheckPartsTest {

	/**
	 * Builds a node with the given id, address and position plus fixed radio values, so a round
	 * trip can compare all eleven int fields.
	 */
	static RangeCheckNode node(int id, int address, int x, int y, int z) {
		RangeCheckNode n = new RangeCheckNode();
		n.id = id;
		n.type = "JN5139";
		n.address = address;
		n.x = x;
		n.y = y;
		n.z = z;
		n.minTransmittingPower = -30;
		n.maxTransmittingPower = -6;
		n.antennaType = 2;
		n.channelHoppingMode = 1;
		n.frequency = 15;
		n.packageNumber = 40;
		return n;
	}

	/**
	 * Reads the numeric cells of the given columns in order. A missing cell makes getCell return
	 * null, so the call fails instead of giving zero.
	 */
	static double[] numbers(HSSFRow row, int... columns) {
		double[] values = new double[columns.length];
		for (int i = 0; i < columns.length; i++) {
			values[i] = row.getCell(columns[i]).getNumericCellValue();
		}
		return values;
	}

	@Test
	void nodeListFileRoundTripAndMissingFile(@TempDir File dir) throws Exception {
		NodeListXml file = new NodeListXml(new File(dir, "nodelist.xml").getPath());
		// A file that does not exist yet reads as an empty list, not an error.
		assertEquals(0, file.readNodes().nodes.size());
		RangeCheckNodeList list = new RangeCheckNodeList();
		list.addNode(node(1, 100, 1, 2, 3));
		list.addNode(node(7, 700, -4, 5, 6));
		file.writeNodes(list);
		RangeCheckNodeList read = file.readNodes();
		assertEquals(2, read.nodes.size());
		// maxNodeId is the largest id read, 7, not the count of 2.
		assertEquals(7, read.maxNodeId);
		// getNode takes a list index: index 1 is the node written second, id 7, with its negative
		// x of -4 intact.
		RangeCheckNode n = read.getNode(1);
		assertArrayEquals(new int[] { 7, 700, -4, 5, 6, -30, -6, 2, 1, 15, 40 }, new int[] { n.id, n.address, n.x, n.y,
				n.z, n.minTransmittingPower, n.maxTransmittingPower, n.antennaType, n.channelHoppingMode, n.frequency, n.packageNumber });
		assertEquals("JN5139", n.type);

		// a file that is no node list reads as an empty list; a file that cannot be written says so
		Files.writeString(new File(dir, "nodelist.xml").toPath(), "<nodelist>");
		assertEquals(0, file.readNodes().nodes.size());
		// Writing into a directory that does not exist returns false.
		assertFalse(new NodeListXml(new File(dir, "missing/nodelist.xml").getPath()).writeNodes(list));
	}

	@Test
	void overviewGroupsPacketsBySenderAndPower(@TempDir File dir) throws Exception {
		NodeStore store = new NodeStore();
		PacketSheetWriter second = store.addSheet("Node 2");
		PacketSheetWriter third = store.addSheet("Node 3");
		// Three packets go from sender 1 to the Node 2 sheet at distance 5: two at -30 with LQI
		// 100 and 110, and one at -24 with LQI 120.
		NodeStore.recordPacket(1, 5, 0, 100, 100, -30, 0, second, 11);
		NodeStore.recordPacket(1, 5, 0, 100, 110, -30, 1, second, 11);
		NodeStore.recordPacket(1, 5, 0, 100, 120, -24, 0, second, 11);
		NodeStore.recordPacket(2, 8, 0, 200, 90, -30, 0, third, 12);
		NodeStore.recordPacket(2, 8, 0, 200, 80, -24, 0, third, 12);
		NodeStore.recordPacket(2, 8, 0, 200, 101, -24, 1, third, 12);
		// both sender and power change after a counted group
		PacketSheetWriter fourth = store.addSheet("Node 4");
		NodeStore.recordPacket(3, 2, 0, 300, 70, -30, 0, fourth, 13);
		NodeStore.recordPacket(3, 2, 0, 300, 72, -30, 1, fourth, 13);
		NodeStore.recordPacket(1, 6, 0, 100, 60, -24, 0, fourth, 13);
		// Row 3 holds the third packet, after the header row and two data rows. Its cells are 3 in
		// column 0, sender 1, address 100, power -24, distance 5, LQI 120 and the last argument
		// 11.
		assertArrayEquals(new double[] { 3, 0, 1, 100, 0, -24, 5, 120, 11 },
				numbers(second.sheet.getRow(3), 0, 1, 2, 3, 4, 5, 6, 7, 8));
		// The overview gets one row per run of packets from one sender in one sheet, starting at
		// row 3.
		store.createOverview();
		store.setFileName(new File(dir, "result.xls").getPath());
		store.save();
		HSSFSheet overview = new HSSFWorkbook(new FileInputStream(store.getFileName())).getSheet("Overview");
		assertEquals("Node 1 Node 2", overview.getRow(3).getCell(1).getStringCellValue() + " "
				+ overview.getRow(3).getCell(2).getStringCellValue());
		// distance, packets at -30 and -24, mean LQI at -30 and -24
		assertArrayEquals(new double[] { 5, 2, 1, 105, 120 }, numbers(overview.getRow(3), 3, 4, 5, 10, 11));
		assertEquals("Node 2 Node 3", overview.getRow(4).getCell(1).getStringCellValue() + " "
				+ overview.getRow(4).getCell(2).getStringCellValue());
		// For Node 3, the mean at -24 is (80 + 101) / 2 = 90.5, and at -30 it is the single 90.
		assertArrayEquals(new double[] { 8, 1, 2, 90, 90.5 }, numbers(overview.getRow(4), 3, 4, 5, 10, 11));
		assertEquals("Node 3 Node 4", overview.getRow(5).getCell(1).getStringCellValue() + " "
				+ overview.getRow(5).getCell(2).getStringCellValue());
		// Sender 3 sent only at -30: 2 packets, with mean LQI (70 + 72) / 2 = 71.
		assertArrayEquals(new double[] { 2, 2, 71 }, numbers(overview.getRow(5), 3, 4, 10));
		assertEquals("Node 1 Node 4", overview.getRow(6).getCell(1).getStringCellValue() + " "
				+ overview.getRow(6).getCell(2).getStringCellValue());
		// The change to sender 1 at -24 starts a new row rather than adding to sender 3's row:
		// distance 6, one packet, LQI 60.
		assertArrayEquals(new double[] { 6, 1, 60 }, numbers(overview.getRow(6), 3, 5, 11));
	}

	@Test
	void dataRecordsAreWrittenToTheSheetOfTheAskedNode() {
		RangeCheckPlugin plugin = new RangeCheckPlugin();
		plugin.nodeList = new RangeCheckNodeList();
		plugin.nodeList.addNode(node(1, 100, 0, 0, 0));
		// Node 2 sits at (3, 4, 12), so its distance from node 1 at the origin is sqrt(9 + 16 +
		// 144) = 13, the value expected in column 6.
		plugin.nodeList.addNode(node(2, 200, 3, 4, 12));
		plugin.logPanel = new LogPanel(plugin.nodeList);
		plugin.logPanel.logArea = new JTextArea();
		plugin.logPanel.parameterTable = new FieldGrid(14);
		NodeStore store = new NodeStore();
		plugin.nodeActions = new NodeActionHandler(plugin.nodeList, store, null, plugin, plugin.logPanel);
		plugin.nodeList.setSelectedIndex(1);
		// Selection index 1 plus Load Node makes node 2 the loaded node, whose sheet the records
		// go to.
		plugin.nodeActions.actionPerformed(new ActionEvent(this, 0, "Load Node"));
		RangeCheckNode asked = plugin.nodeList.getNode(1);
		asked.writer = store.addSheet("Node 2");

		SerAerialPacket packet = new SerAerialPacket();
		// Source 200 is the address of the loaded node 2.
		packet.setSrc(200);
		// After the two leading bytes, each 7-byte record holds an address and a sequence number
		// as low-byte-first pairs, then LQI, power and one more byte. For example, 100, 0 is
		// address 100 and 1, 0 is sequence 1.
		packet.setContent(new byte[] { 55, 7,
				100, 0, 1, 0, (byte) 200, -30, 11, // from node 1, seqNr 1, LQI 200
				100, 0, -1, -1, 50, -30, 11, // seqNr 65535: no data
				(byte) 0xe7, 3, 2, 0, 60, -30, 11 }); // address 999 is no node of the list
		new PacketHandlerThread(plugin, packet).run();
		// Only the first record is written, so rowIndex stays at row 1, the first row after the
		// header.
		assertEquals(1, asked.writer.rowIndex);
		assertArrayEquals(new double[] { 1, 1, 100, 2, -30, 13, 200, 11 },
				numbers(asked.writer.sheet.getRow(1), 1, 2, 3, 4, 5, 6, 7, 8));
		String log = plugin.logPanel.logArea.getText();
		// Records are numbered from 0 in the log: 1 is the one with sequence 65535 and 2 the one
		// from an unlisted address.
		assertTrue(log.contains("packet 1 is not a complete data packet.") && log.contains("packet 2 is not"), log);
		// with no node in the list none is looked up
		plugin.nodeList.nodes.clear();
		// The same valid record is logged as incomplete once the list is empty, since its sender
		// cannot be found.
		packet.setContent(new byte[] { 55, 7, 100, 0, 1, 0, (byte) 200, -30, 11 });
		new PacketHandlerThread(plugin, packet).run();
		assertTrue(plugin.logPanel.logArea.getText().contains("packet 0 is not a complete data packet."));

		// A one-byte packet holding 44 sets started instead of being parsed as records.
		packet.setContent(new byte[] { 44 });
		new PacketHandlerThread(plugin, packet).run();
		assertTrue(plugin.started);
	}
}
