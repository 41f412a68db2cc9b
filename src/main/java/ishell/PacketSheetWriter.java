/*
 * Adds a new sheet with the given title to the workbook and writes a nine-column header into row
 * 0, from # through Channel, with a fixed width for each column. rowIndex starts at 0 even though
 * the header already fills row 0.
 */
package ishell;

import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public final class PacketSheetWriter
{
	HSSFSheet sheet;
	int rowIndex;
	
	public PacketSheetWriter(HSSFWorkbook headWorkbook, String title)
	{
		this.sheet = headWorkbook.createSheet(title);
		this.rowIndex = 0;

		/* Create the headline.. */
		HSSFRow headline = this.sheet.createRow(0);
		
		/* Set the column widths. */
		this.sheet.setColumnWidth((short)0, (short)768);	// #
		// POI measures widths in 1/256 of a character, so 768 above is 3 characters wide, 1536
		// here is 6 and 2304 is 9.
		this.sheet.setColumnWidth((short)1, (short)1536);	// SeqNo
		this.sheet.setColumnWidth((short)2, (short)1536);	// SrcID
		this.sheet.setColumnWidth((short)3, (short)1792);	// SrcAddr
		this.sheet.setColumnWidth((short)4, (short)1792);	// Aerial
		this.sheet.setColumnWidth((short)5, (short)1792);	// Power
		this.sheet.setColumnWidth((short)6, (short)2304);	// Distance
		this.sheet.setColumnWidth((short)7, (short)1280);	// LQI
		this.sheet.setColumnWidth((short)8, (short)2048);	// Channel

		/* The header.. */
		headline.createCell((short) 0).setCellValue(new HSSFRichTextString("#"));
		// The header cells follow the same column order as the widths above, so each label sits in
		// the column sized for it.
		headline.createCell((short) 1).setCellValue(new HSSFRichTextString("SeqNo"));
		headline.createCell((short) 2).setCellValue(new HSSFRichTextString("SrcID"));
		headline.createCell((short) 3).setCellValue(new HSSFRichTextString("SrcAddr"));
		headline.createCell((short) 4).setCellValue(new HSSFRichTextString("Aerial"));
		headline.createCell((short) 5).setCellValue(new HSSFRichTextString("Power"));
		headline.createCell((short) 6).setCellValue(new HSSFRichTextString("Distance"));
		headline.createCell((short) 7).setCellValue(new HSSFRichTextString("LQI"));
		headline.createCell((short) 8).setCellValue(new HSSFRichTextString("Channel"));
	}
}
