package ishell;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

/**
 * Diese Klasse bildet eine Excel-Arbeitsmappe ab. Hierfür wurde das POI-Framework verwendet.
 * Damit lassen sich beliebige Zellen befüllen.
 */
public final class CsvWorkbook {
    /**
     * Über das CsvWorkbook wird die Excel-Tabelle abgebildet, die dann weiter verwendet werden kann.
     * Dazu wird eine Excel-Datei als Vorgabe verwendet, die umgewandelt wird, oder eine neue Arbeitsmappe angelegt.
     */
    public CsvWorkbook(File source) {
        // An existing file is read as an HSSF workbook; if the file is missing, an empty workbook
        // is created.
        try {
            file = source;
            if (source.exists()) {
                POIFSFileSystem fs = new POIFSFileSystem(new FileInputStream(file));
                workbook = new HSSFWorkbook(fs);
            } else {
                workbook = new HSSFWorkbook();
            }
        } catch (Throwable t) {
            // Every failure, checked ones included, reaches the caller unwrapped.
            throw sneakyThrow(t);
        }
    }

    /**
     * Importiert eine CSV-Datei in eine Exceltabelle. Dazu wird diese zunächst mit com.Ostermiller.util.CSVParser geparst
     * und dann in das CsvWorkbook geschrieben.
     *
     * @param rowStart      Anfang der Tabelle in x-Richtung (wird nicht ausgewertet)
     * @param columnStart   Anfang der Tabelle in y-Richtung (wird nicht ausgewertet)
     * @param csvFile       Datei, die importiert werden soll.
     * @param delimiter     Trennzeichen (es wird immer ';' verwendet)
     * @param commentMarker Kommentarzeichen, das zum erkennen von Kommentaren/ Parserfehlern dient.
     */
    public final void importCsv(int rowStart, int columnStart, File csvFile, char delimiter, String commentMarker) throws IOException {
        try (InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(csvFile))) {

            com.Ostermiller.util.CSVParser parser;
            (parser = new com.Ostermiller.util.CSVParser(inputStreamReader)).setCommentStart(commentMarker);
            parser.changeDelimiter(';');
            String[] lineComponents;
            // Row and column counters are shorts to match writeInCell; past 32767 they wrap to
            // negative values.
            short row = 0;
            // Each CSV line fills one row from column 0, in file order.
            while ((lineComponents = parser.getLine()) != null) {
                for (short column = 0; column < lineComponents.length; column++) {
                    writeInCell(row, column, lineComponents[column]);
                }
                row++;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Schreibt einen Wert in eine Zelle.
     *
     * @param rowIndex    x-Koordinate
     * @param columnIndex y-Koordinate
     * @param component   Wert der CSV-Datei als String
     */
    private void writeInCell(short rowIndex, short columnIndex, String component) {
        // Existing rows and cells are reused, so an import overwrites values but keeps other
        // cells.
        HSSFRow row = sheet.getRow(rowIndex);
        if (row == null) {
            row = sheet.createRow(rowIndex);
        }
        HSSFCell cell = row.getCell(columnIndex);
        if (cell == null) {
            cell = row.createCell(columnIndex);
        }
        try {
            // A decimal comma is accepted: "3,5" becomes the number 3.5. "1.234,5" turns into
            // "1.234.5", fails to parse and is stored as text.
            cell.setCellValue(Double.parseDouble(component.replace(',', '.')));
        } catch (NumberFormatException ex) {
            cell.setCellValue(new HSSFRichTextString(component));
        }
    }

    /**
     * Wirft die Ausnahme unverändert weiter, ohne dass sie deklariert werden muss.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // The cast is erased, so the original throwable is thrown. Callers write "throw
        // sneakyThrow(t)" so the compiler sees the branch end; the method itself never returns.
        throw (T) t;
    }

    /**
     * Source file, loaded workbook and target sheet of writeInCell.
     */
    File file = null;
    HSSFWorkbook workbook = null;
    HSSFSheet sheet = null;
}
