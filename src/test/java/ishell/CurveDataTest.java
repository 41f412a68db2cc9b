package ishell;

import static ishell.ProgramFixture.sheet;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import ishell.device.MessagePacket;
import ishell.util.Settings;
import ishell.util.Settings.SettingsKey;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Iterator;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The rules the curve plots rest on: the data packet layout, trimming to the time range, and the
 * .xls export.
 */
class CurveDataTest {

	DataCollector collector;

	@BeforeEach
	void start() {
		Settings.instance().putInt(SettingsKey.plotter_time_range, 30000);
		collector = new DataCollector(null, 1);
	}

	@AfterEach
	void stop() {
		collector.flushAll();
	}

	static DataPacketParser parse(int... bytes) {
		byte[] b = new byte[bytes.length];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) bytes[i];
		DataPacketParser p = new DataPacketParser();
		p.parse(new MessagePacket(105, b));
		return p;
	}

	@Test
	void packetLayoutSignsAndOffsets() {
		// source FFFF, sequence 10, 5 s, offset -1 ms, 2 rows x 2 columns, column-major samples
		DataPacketParser p = parse(0xFF, 0xFF, 0, 10, 0, 0, 0, 5, 0xFF, 0xFF, 2, 2,
				0x80, 0x00, 0x00, 0x01, 0xFF, 0xFE, 0x7F, 0xFF);
		assertEquals(-1, p.sourceId);
		assertEquals(10, p.sequence);
		assertEquals(4999, p.timestamp);
		assertEquals(2, p.rowCount);
		assertEquals(2, p.columnCount);
		assertEquals(Arrays.asList(-32768f, 1f, -2f, 32767f), p.values);
		// a positive offset, and counts read unsigned
		p = parse(0, 3, 0, 1, 0, 0, 1, 0, 0, 100, 0x81, 0);
		assertEquals(3, p.sourceId);
		assertEquals(256100, p.timestamp);
		assertEquals(129, p.rowCount);
	}

	@Test
	void trimmingKeepsTheRangeWithAnEdgeSample() {
		collector.addBatch(parse(0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
		DeviceLog log = (DeviceLog) collector.sortedNodes().iterator().next();
		// dropped (60000, 10) and first kept (80000, 30) give the edge (70000, 20)
		log.getSeries(1).entries.addAll(Arrays.asList(new TimedSample(60000L, 10f), new TimedSample(80000L, 30f), new TimedSample(90000L, 40f)));
		// a sample on the left edge is kept and no edge sample added
		log.getSeries(2).entries.addAll(Arrays.asList(new TimedSample(50000L, 1f), new TimedSample(70000L, 2f)));
		// all samples dropped: none added
		log.getSeries(3).entries.addAll(Arrays.asList(new TimedSample(10000L, 1f), new TimedSample(20000L, 2f)));
		log.trimSamples(100000L);
		TimedSample edge = (TimedSample) log.getSeries(1).entries.first();
		assertEquals(70000L, edge.key);
		assertEquals(20f, edge.value, 0.001f);
		assertEquals(3, log.getSeries(1).entries.size());
		assertEquals("2: [(70000, 2.0)]", log.getSeries(2).toString());
		assertEquals("3: []", log.getSeries(3).toString());
	}

	@Test
	void exportAddsDeviceSheetsReadBackWithPoi() throws Exception {
		// device 2: 2 rows x 2 columns at 1000 ms and 1010 ms; device 4: 1 x 1 at 1000 ms
		collector.addBatch(parse(0, 2, 0, 10, 0, 0, 0, 1, 0, 0, 2, 2, 0, 1, 0, 2, 0, 3, 0xFF, 0xFC));
		collector.addBatch(parse(0, 4, 0, 10, 0, 0, 0, 1, 0, 0, 1, 1, 0, 9));
		Iterator<?> logs = collector.sortedNodes().iterator();
		DeviceLog two = (DeviceLog) logs.next(), four = (DeviceLog) logs.next();
		File xls = ProgramFixture.fresh("export.xls");
		two.writeSheet(new CsvWorkbook(xls), false);
		// the view of another device goes into the same, now existing, workbook
		four.writeViewCsv();
		four.writeSheet(new CsvWorkbook(xls), true);

		HSSFSheet all = sheet(xls, "Device 2");
		assertEquals(2, all.getPhysicalNumberOfRows());
		HSSFRow row = all.getRow(1);
		double[] expected = { 1010, 1000, 10, 2, 2, 3, -4 };
		for (int c = 0; c < expected.length; c++)
			assertEquals(expected[c], row.getCell(c).getNumericCellValue(), 0.0);
		HSSFSheet view = sheet(xls, "Device 4");
		assertEquals(1, view.getPhysicalNumberOfRows());
		assertEquals(1000, view.getRow(0).getCell(0).getNumericCellValue(), 0.0);
		assertEquals(9, view.getRow(0).getCell(1).getNumericCellValue(), 0.0);

		// a workbook or a copy that cannot be written fails, so the caller asks for another path
		File missing = new File(ProgramFixture.fresh("missing"), "x.xls");
		assertThrows(IOException.class, () -> two.writeSheet(new CsvWorkbook(missing), false));
		assertThrows(IOException.class, () -> two.copyFile(false, missing.getPath()));

		// a device whose csv is gone (File > Exit in its window) is skipped, and the others are written
		two.deleteFiles();
		CsvWorkbook rest = new CsvWorkbook(ProgramFixture.fresh("rest.xls"));
		for (Object log : collector.sortedNodes())
			((DeviceLog) log).writeSheet(rest, false);
		assertEquals(1, sheet(rest.file, "Device 4").getPhysicalNumberOfRows());
	}

	@Test
	void viewRowsKeepEverySampleInItsSeriesColumn() throws Exception {
		collector.addBatch(parse(0, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
		DeviceLog log = (DeviceLog) collector.sortedNodes().iterator().next();
		log.getSeries(1).entries.addAll(Arrays.asList(new TimedSample(1000L, 1f), new TimedSample(2000L, 2f)));
		log.getSeries(2).entries.addAll(Arrays.asList(new TimedSample(1500L, 5f), new TimedSample(2000L, 6f)));
		log.writeViewCsv();
		assertEquals(Arrays.asList("1000; 1.0; ; ; ", "1500; ; 5.0; ; ", "2000; 2.0; 6.0; ; "),
				Files.readAllLines(new File("iShelldata1_device3_view.csv").toPath()));
	}
}
