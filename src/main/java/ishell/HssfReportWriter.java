/*
 * Builds a summary sheet from the per-node sheets of a workbook. writeHeaders sets the column
 * widths and two header rows. writeWorkbook walks the data rows of the sheets from index 2 on and
 * groups consecutive rows with the same target and power. Each group's packet count and average
 * LQI go into that power's columns. setSheet must be called first, since all output goes to that
 * sheet while input comes from the workbook passed in. rowIndex is the shared cursor and only
 * moves forward.
 */
package ishell;

import ishell.util.Logging;

import org.apache.log4j.Category;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.Region;

public class HssfReportWriter {
    private static Category logger = Logging.get(HssfReportWriter.class);
    private HSSFSheet sheet;
    /**
     * Row cursor for the output sheet; it starts at 0 and is never reset.
     */
    private int rowIndex = 0;
    private HSSFCellStyle bodyStyle;
    private HSSFCellStyle headerStyle;

    public HssfReportWriter(HSSFCellStyle bodyStyle, HSSFCellStyle headerStyle) {
        this.bodyStyle = bodyStyle;
        this.headerStyle = headerStyle;        
    }
    
    private void advanceRow() {
        rowIndex++;
    }
    
    public final void setSheet(HSSFSheet sheet) {
        this.sheet = sheet;
    }

    /**
     * Leaves row 0 empty, puts the merged "Packets" and "LQI" titles on row 1 and the
     * From/To/Distance and power titles on row 2, and leaves rowIndex at 3 for the first data row.
     */
    public final void writeHeaders() {
        // Prepare
        sheet.setColumnWidth((short)0, (short)1024);
        // Widths are in 1/256 of a character, so 2048 gives From and To 8 characters each and 2304
        // gives Distance 9.
        sheet.setColumnWidth((short)1, (short)2048);
        sheet.setColumnWidth((short)2, (short)2048);
        sheet.setColumnWidth((short)3, (short)2304);
        // Columns 4 to 9 hold packet counts and 10 to 15 LQI averages, one per power level, each 5
        // characters wide.
        for(int i=4; i < 16; i++) sheet.setColumnWidth((short)i, (short)1280); 
        advanceRow();
        
        HSSFRow line = sheet.createRow(rowIndex);
        line.createCell((short)4).setCellValue(new HSSFRichTextString("Packets"));
        line.getCell((short)4).setCellStyle(headerStyle);
        
        line.createCell((short)10).setCellValue(new HSSFRichTextString("LQI"));
        line.getCell((short)10).setCellStyle(headerStyle);

        // Each group title spans its six power columns, the same columns writeValues picks.
        sheet.addMergedRegion(new Region(rowIndex, (short)4, rowIndex, (short)9));
        sheet.addMergedRegion(new Region(rowIndex, (short)10, rowIndex, (short)15));
        advanceRow();
        line = sheet.createRow(rowIndex);

        line.createCell((short)1).setCellValue(new HSSFRichTextString("From"));
        line.createCell((short)2).setCellValue(new HSSFRichTextString("To"));
        line.createCell((short)3).setCellValue(new HSSFRichTextString("Distance"));
        line.createCell((short)4).setCellValue(new HSSFRichTextString("-30"));
        line.createCell((short)5).setCellValue(new HSSFRichTextString("-24"));
        line.createCell((short)6).setCellValue(new HSSFRichTextString("-18"));
        line.createCell((short)7).setCellValue(new HSSFRichTextString("-12"));
        line.createCell((short)8).setCellValue(new HSSFRichTextString("-6"));
        line.createCell((short)9).setCellValue(new HSSFRichTextString("-0"));

        line.createCell((short)10).setCellValue(new HSSFRichTextString("-30"));
        line.createCell((short)11).setCellValue(new HSSFRichTextString(" -24"));
        line.createCell((short)12).setCellValue(new HSSFRichTextString("-18"));
        line.createCell((short)13).setCellValue(new HSSFRichTextString("-12"));
        line.createCell((short)14).setCellValue(new HSSFRichTextString("-6"));
        line.createCell((short)15).setCellValue(new HSSFRichTextString("-0"));


        for(int i = 1; i < 16; i++)
            line.getCell((short)i).setCellStyle(headerStyle);

        advanceRow();
        
    }
    

    /**
     * Input rows are read by column: 2 target, 5 power, 6 distance, 7 LQI. Reading starts at sheet
     * 2 and row 1, and a sheet stops at its first missing row.
     */
    public final void writeWorkbook(HSSFWorkbook workbook) {
        double target = 0;
        double power = 1;
        double distance = 0;

        int packets_count = 0;
        double lqi_all = 0;
        
        String label = "";
        boolean new_sheet = false;
      

        // Iterate sheets (nodes) 
        for(int s=2; s < workbook.getNumberOfSheets(); s++) {
            logger.debug("sheet:"+s);
            HSSFSheet sheet = workbook.getSheetAt(s);
            String sheet_label =  workbook.getSheetName(s);
            // new_sheet is true only at the first row of each sheet after the first one read; it
            // lets a power-only change there start a new output row.
            if(s > 2) new_sheet = true;
            
            HSSFRow line;
            // Iterate rows
            for(int r=1; r < sheet.getPhysicalNumberOfRows() && null != (line = sheet.getRow(r));r++) {
                // Initiate
                double target_new =  line.getCell((short)2).getNumericCellValue();
                double power_new =  line.getCell((short)5).getNumericCellValue();
                double distance_new = line.getCell((short)6).getNumericCellValue();

                // False while target is still 0, so every row joins the open group; the first row
                // therefore just starts a group with count 1.
                boolean port_changed = target != 0;
                
                
                //If target_id and power changes, log to final destination
                //Increase packet to skip a row in the final sheet
                if(target_new != target && power_new != power && port_changed){ 
                    logger.debug("writePacket Current Power:" + power);
                    logger.debug("packetCounter" + packets_count);
                    logger.debug("LQI Counter" + lqi_all);
                    // Target and power both changed: the finished group goes into the current
                    // row, then a new row starts.
                    writeNodeRow(target, label, distance);
                    writeValues(power, packets_count, lqi_all);
                    // The flushed group used the previous row's target and power; count and LQI
                    // sum restart from this row.
                    packets_count = 1;
                    
                    lqi_all = line.getCell((short)7).getNumericCellValue();
                    
                    advanceRow();
                    new_sheet = false; // if the first packet goes to a different node, it will not skip a row in the final sheet.
                    target = target_new;
                    power = power_new;
                }
                
                // if target_id changes and power not changed, log to final destination
                //Increases packet to skip a row in the final sheet
                else if(target_new != target &&  power_new == power && port_changed){
                    // Same flush as above: a new target always gets a new output row, whatever the
                    // power.
                    writeNodeRow(target, label, distance);
                    writeValues(power, packets_count, lqi_all);
                    packets_count = 1;
                    
                    lqi_all = line.getCell((short)7).getNumericCellValue();
                    
                    advanceRow();
                    new_sheet = false; // if the first packet goes to a different node, it will not skip a row in the final sheet.
                    target = target_new;
                    power = power_new;
                }
                //If only power changes, log to final destination
                else if(target_new == target && power_new != power  && port_changed){
                    // A power-only change keeps the node on the same output row, so the next group
                    // fills another power column of it; e.g. node 5 at -30 then -24 fills columns
                    // 4/10 and then 5/11 of one row.
                    writeNodeRow(target, label, distance);
                    writeValues(power, packets_count, lqi_all);
                    packets_count = 1;
                    
                    lqi_all = line.getCell((short)7).getNumericCellValue();
                    
                    // Only on the first row of a later sheet does the cursor advance, so that
                    // sheet's node starts its own row.
                    if(new_sheet){
                        advanceRow();
                    }  
                    new_sheet = false;
                    target = target_new;
                    power = power_new;
                }
                else{
                    // Same target and power: the row joins the open group and adds its LQI to the
                    // sum averaged in writeValues; a later sheet's first row also lands here if it
                    // matches the previous group.
                    packets_count++;                    

                    lqi_all = lqi_all + line.getCell((short)7).getNumericCellValue();
                    new_sheet = false;
                    
                    target = target_new;
                    power = power_new;
                }
                // The finished group above was written with its own sheet name and distance.
                label = sheet_label;
                distance = distance_new;
            }
        }
        
        // The last open group is never flushed inside the loop, so it is written here.
        writeNodeRow(target, label, distance);
        writeValues(power, packets_count, lqi_all);
    }

    /**
     * Writes the node id truncated to an int (12.0 becomes "Node 12"), the source sheet name and
     * the distance as a non-negative number into columns 1 to 3.
     */
    private void writeNodeRow(double id, String source, double distance) {

        // A row that already holds another power's values of this node is kept.
        HSSFRow line = sheet.getRow(rowIndex) != null ? sheet.getRow(rowIndex) : sheet.createRow(rowIndex);
        line.createCell((short)1).setCellValue(new HSSFRichTextString("Node " + (int)id));
        line.createCell((short)2).setCellValue(new HSSFRichTextString(source));
        if(distance < 0)
            distance = -distance;
        line.createCell((short)3).setCellValue(distance);
        line.getCell((short)1).setCellStyle(bodyStyle);
        line.getCell((short)2).setCellStyle(bodyStyle);
        line.getCell((short)3).setCellStyle(bodyStyle);
    }
    
    /**
     * Maps power -30 to 0 in steps of 6 onto the column pairs 4/10 up to 9/15, then writes the
     * count and the LQI average.
     */
    private void writeValues(double power, double packets_count, double lqi_counter) {
        int index_packets = 0; 
        int index_lqi = 0;
        switch ((int)power) {
        case -30:
            index_packets = 4;
            index_lqi = 10;
            break;
        case -24:
            index_packets = 5;
            index_lqi = 11;
            break;
        case -18:
            index_packets = 6;
            index_lqi = 12;
            break;
        case -12:
            index_packets = 7;
            index_lqi = 13;
            break;
        case -6:
            index_packets = 8;
            index_lqi = 14;
            break;
        case 0:
            index_packets = 9;
            index_lqi = 15;
            break;
        }
        
        // The row must already exist, so writeNodeRow has to run before this for the same
        // rowIndex.
        HSSFRow line = sheet.getRow(rowIndex);
        double lqi_value = lqi_counter/packets_count;
        // Rounds to one decimal: an LQI sum of 250 over 3 packets gives 83.333, and
        // round(833.33)/10 gives 83.3.
        lqi_value =  Math.round(lqi_value * 10.0) / 10.0;
        logger.debug("Packets:" + packets_count);
        logger.debug("packetColumn:" + index_packets);
        
        line.createCell((short)index_packets).setCellValue(packets_count);
        line.createCell((short)index_lqi).setCellValue(lqi_value);
        
        line.getCell((short)index_packets).setCellStyle(bodyStyle);
        line.getCell((short)index_lqi).setCellStyle(bodyStyle);
    }
}
