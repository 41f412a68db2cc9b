package ishell;

import ishell.util.Logging;

import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.log4j.Category;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * The .xls results of a range check test: sheet 0 the overview, sheet 1 the description rows,
 * then one sheet per node of the sequence with the packets that node received.
 */
public class NodeStore {

	private static Category logger = Logging.get(NodeStore.class);

	private HSSFWorkbook workbook;

	private DescriptionSheet sheetWriter;

	private String fileName;

	/**
	 * Writes the description rows of the tests into their sheet
	 */
	public static final class DescriptionSheet {

		private HSSFSheet sheet;

		private int rowIndex = 0;

		DescriptionSheet(HSSFSheet sheet) {
			this.sheet = sheet;
			HSSFRow headline = sheet.createRow(0);
			headline.createCell(0).setCellValue(new HSSFRichTextString("Test"));
			headline.createCell(1).setCellValue(new HSSFRichTextString("Description"));
			headline.createCell(2).setCellValue(new HSSFRichTextString("Sequence"));
		}

		/**
		 * Writes one row: the test number, its description and the node sequence
		 */
		public final void writeRow(String description, String number, ListPanel sequence) {
			rowIndex++;
			HSSFRow line = sheet.createRow(rowIndex);
			line.createCell(0).setCellValue(new HSSFRichTextString(number));
			line.createCell(1).setCellValue(new HSSFRichTextString(description));
			line.createCell(2).setCellValue(new HSSFRichTextString(sequence.toString()));
		}
	}

	public NodeStore() {
		prepareTest();
	}

	/**
	 * Starts a new workbook with the overview and the description sheet
	 */
	public final void prepareTest() {
		workbook = new HSSFWorkbook();
		workbook.createSheet("Overview");
		sheetWriter = new DescriptionSheet(workbook.createSheet("Description"));
	}

	/**
	 * Adds the sheet of a node
	 */
	public final PacketSheetWriter addSheet(String title) {
		return new PacketSheetWriter(workbook, title);
	}

	public final DescriptionSheet getSheetWriter() {
		return sheetWriter;
	}

	/**
	 * Writes one received packet as the next row of the node's sheet
	 * 
	 * @param srcNodeId id of the node that sent the packet (SrcID)
	 * @param srcNodeAntenna antenna type of that node (Aerial)
	 * @param txPower transmitting power of the packet (Power)
	 */
	public static void recordPacket(int srcNodeId, double distance, int srcNodeAntenna, int srcAddr,
			int lqi, int txPower, int seqNr, PacketSheetWriter writer, int channel) {
		writer.rowIndex++;
		HSSFRow line = writer.sheet.createRow(writer.rowIndex);
		line.createCell(0).setCellValue(writer.rowIndex);
		line.createCell(1).setCellValue(seqNr);
		line.createCell(2).setCellValue(srcNodeId);
		line.createCell(3).setCellValue(srcAddr);
		line.createCell(4).setCellValue(srcNodeAntenna);
		line.createCell(5).setCellValue(txPower);
		line.createCell(6).setCellValue(distance);
		line.createCell(7).setCellValue(lqi);
		line.createCell(8).setCellValue(channel);
	}

	/**
	 * Writes the overview sheet from the node sheets
	 */
	public final void createOverview() {
		HSSFCellStyle bodyStyle = workbook.createCellStyle();
		bodyStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		HSSFCellStyle headerStyle = workbook.createCellStyle();
		headerStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		HSSFFont bold = workbook.createFont();
		bold.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		headerStyle.setFont(bold);
		HssfReportWriter report = new HssfReportWriter(bodyStyle, headerStyle);
		report.setSheet(workbook.getSheetAt(0));
		report.writeHeaders();
		report.writeWorkbook(workbook);
	}

	public final void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public final String getFileName() {
		return fileName;
	}

	/**
	 * Writes the workbook to the file name
	 */
	public final void save() {
		try {
			FileOutputStream out = new FileOutputStream(fileName);
			try {
				workbook.write(out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			logger.error("Could not write " + fileName + ": " + e);
		}
	}
}
