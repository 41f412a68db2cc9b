/*
 * Holds the plotted samples of one device as numbered series and manages the CSV files behind
 * them. trimSamples cuts samples older than the time window, and reset empties every series and
 * truncates the raw CSV. saveWorkbook can first merge all series into a view CSV, then writeSheet
 * imports one of the two CSVs into a CsvWorkbook sheet and saves it. If that fails, the user picks
 * another path and copyFile copies the CSV there; deleteFiles closes the writers and removes the
 * files.
 */
package ishell;

import ishell.util.Settings;
import ishell.util.Settings.SettingsKey;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeSet;

import org.eclipse.swt.widgets.Shell;

/**
 * <p>
 * Stores all incoming (simplified) packets for a single device.
 * </p>
 *
 */
public final class DeviceLog {
	
    DataCollector owner = null;

    /**
     * Field initializers run before this body, so the setting replaces the 30000 default of
     * timeRange. The writer creates or truncates <baseName>.csv, e.g. iShelldata1_device5.csv for
     * shell 1 and device 5; if it can't be opened, csvWriter stays null.
     */
    public DeviceLog(DataCollector owner, int deviceId, int shellId) {
    	this.owner = owner;
    	this.deviceId = deviceId;
    	baseName="iShelldata"+shellId+ "_device"+deviceId;
    	timeRange=Settings.instance().getInt(SettingsKey.plotter_time_range);
    	try {
    		csvFile = new File(baseName+".csv");
    		csvWriter = new PrintWriter(csvFile);
    	} catch (FileNotFoundException e) {
    		System.out.println("FileNotFoundException "+e);
    		e.printStackTrace();
    	}
    }

    int deviceId;

    /**
     * Series keyed by boxed Integer id, filled lazily by getSeries.
     */
    private HashMap seriesMap = new HashMap();
    
    public final Collection sortedSeries() {
        TreeSet result = new TreeSet(new ItemOrderComparator());
        result.addAll(seriesMap.values());
        return result;
    }

    public final NumberedSet getSeries(int id) {
        // An unknown id gets a new empty series, so the result is never null.
        NumberedSet series = (NumberedSet) seriesMap.get(id);
        if (series == null) {
            series = new NumberedSet(id);
            seriesMap.put(id, series);
        }
        return series;
    }
    
    long lastTimestamp = 0;
    boolean changed = false;
    
    //define the maximum offset on x-axis in view for plotter
    private long timeRange = 30000;
    private String baseName;
    
    private File csvFile;
    PrintWriter csvWriter;
    private File viewFile;
    private PrintWriter viewWriter;
    
    /**
     * Trims the series map to the latest values within the given time range.
     */
    public final void trimSamples(Long key) {
        // key is the newest timestamp; the kept window starts at key - timeRange, and a sample
        // exactly at that edge is kept.
        Collection series = sortedSeries();
        for (Iterator i = series.iterator(); i.hasNext();) {
            NumberedSet set = (NumberedSet) i.next();
            Collection toRemove = new LinkedList();
            TimedSample prev = null;
            // Only the leading run of too-old samples is collected: the scan stops at the first
            // sample inside the window, and prev ends as the last sample removed.
            for (Iterator j = set.entries.iterator(); j.hasNext();) {
            	TimedSample next = (TimedSample) j.next();
                if (next.key + timeRange < key) {
                    toRemove.add(next);
                    prev = next;
                } else {
                    break;
                }
            }
            if (prev != null) {
                set.entries.removeAll(toRemove);

                if (set.entries.size() > 0) {
                	TimedSample first = (TimedSample) set.entries.first();
                    long leftKey = key - timeRange;
                    // A sample is interpolated at leftKey on the line from prev to the first kept
                    // sample, so the trace starts at the window edge. Example: timeRange 30000,
                    // key 100000, leftKey 70000, prev (60000, 10), first (80000, 30): factor 20 /
                    // 20000 = 0.001, stub 10 - 60 + 70 = 20.
                    if (first.key > leftKey) {
                        Float factor = (Float.valueOf(first.value) - Float.valueOf(prev.value)) / (first.key - prev.key);
                        Float stub = Float.valueOf(prev.value) - prev.key * factor + leftKey * factor;
                        set.entries.add(new TimedSample(leftKey, stub));
                    }
                }
            }
        }
        // This flag is set even when nothing was removed.
        changed = true;
    }
    /**
     * Clears plotter statistics
     */
    public final void reset() {
    	// Reopening the writer truncates the raw CSV, so rows written before the reset are gone.
    	try {
			if (csvWriter != null)
				csvWriter.close();
			csvFile = new File(baseName+".csv");
			csvWriter = new PrintWriter(csvFile);
		} catch (FileNotFoundException e) {
			System.out.println("FileNotFoundException "+e);
			e.printStackTrace();
		}
    	// Entries are cleared before the map, so series objects that callers got from getSeries
    	// are emptied too.
    	Collection series = sortedSeries();
        for (Iterator i = series.iterator(); i.hasNext();) {
            NumberedSet set = (NumberedSet) i.next();
        	set.entries.clear();
        }
    	seriesMap.clear();
        lastTimestamp = 0;
        changed = true;
    }

	/**
	 * Nothing is saved without a shell. The view CSV is built first because writeSheet imports it
	 * when viewCsv is true.
	 */
	public final void saveWorkbook(Shell shell, boolean viewCsv) {
		if (shell != null) {
			if (viewCsv) {
				writeViewCsv();
			}
			FileChooser fch=new FileChooser(shell);
	    	String path=fch.chooseSaveFile(viewCsv,baseName);
			if (path!=null) {
				try {
					CsvWorkbook doc = new CsvWorkbook(new File(path));
					writeSheet(doc,viewCsv);
				} catch (Exception e) {
					System.out.println("Write error " + e);
					//Open File Choser to overwrite the existing files			
					while (path!=null) {
				    	// Each pass asks for another path and copies the CSV itself there. A
				    	// failed copy sets path to baseName only to keep the loop asking, and a
				    	// null choice ends it.
				    	path=fch.chooseAlternative(viewCsv,baseName);
				    	if (path!=null) {
				    		try {
				    			copyFile(viewCsv,path);
				    			path=null;
				    		} catch (Exception e1) {
				    			System.out.println("Write error " + e1);
				    			path=baseName;
				    		}				    		
				    	}		
					}
				}
			}
		} else {
			System.out.println("Shell is null");
		}

	}
	/**
	 * Writes <baseName>_view.csv with one row per distinct timestamp across all series, each
	 * series in its own column, left blank where that series has no sample at that time.
	 */
	public final void writeViewCsv() {
    	if (seriesMap != null) {
    		try {    		
        		viewFile = new File(baseName+"_view.csv");
        		viewWriter = new PrintWriter(viewFile);
    			// Series ids must run from 1 to the series count. Each row is "key; values...; ;"
    			// and uses ';', the same delimiter the import in writeSheet expects.
    			int numberSeries= seriesMap.size();
    			// iterators holds each series' cursor and heads the sample it is at; a series
    			// missing from heads has no samples left.
    			HashMap iterators=new HashMap();
    			HashMap heads= new HashMap();
    			for (int i=1; i<=numberSeries;i++){
        			iterators.put(i,((NumberedSet) seriesMap.get(i)).entries.iterator());
        			if(((Iterator<TimedSample>) iterators.get(i)).hasNext())
        			heads.put(i,((Iterator<TimedSample>) iterators.get(i)).next());
    			}
    			Long minkey=Long.MAX_VALUE;
    			boolean done=false;
    			while (done==false){
    				// Each pass starts from the smallest key still pending in any series.
    				minkey=Long.MAX_VALUE;
    				for (int i=1; i<=numberSeries;i++){
    					if ((heads.get(i)!=null)&&(((TimedSample) heads.get(i)).key<minkey)) {
    						minkey=((TimedSample) heads.get(i)).key;
    					}
    				}
    				//Prepare data to be written in CSV-View 
    				viewWriter.append(minkey+"; ");
    				// Example: series 1 at keys 100 and 200 and series 2 at key 200 give the rows
    				// "100; a; ; ; " and "200; b; c; ; ".
    				for (int i=1; i<=numberSeries;i++){
    					// key is an object, so equals is used here, because == would compare
    					// identity.
    					if (heads.get(i)!=null && ((TimedSample) heads.get(i)).key.equals(minkey)){
        						viewWriter.append(Float.valueOf(((TimedSample) heads.get(i)).value)+"; ");
    						//Next step: only the series written in this row move on
    						heads.remove(i);
            				if(((Iterator<TimedSample>) iterators.get(i)).hasNext())
                				heads.put(i,((Iterator<TimedSample>) iterators.get(i)).next());
    					}
    					else{
    						viewWriter.append("; ");
    					}
    				}
    				viewWriter.append("; \n");
    				done=heads.isEmpty();
    			}
    			viewWriter.close();
    		} catch (FileNotFoundException e) {
    			e.printStackTrace();
    		}
    	}
	}

	/**
	 * Writes a CSV sheet to the opened CSV-workbook.
	 * 
	 * @param doc the CSV-workbook
	 */
	@SuppressWarnings({ "unchecked", "deprecation" })
	public final void writeSheet(CsvWorkbook doc, boolean viewCsv) throws IOException {
		// A sheet with this name is reused if the workbook already has one; otherwise one is
		// created.
		String deviceName="Device "+ deviceId;
		doc.sheet = doc.workbook.getSheet(deviceName);
		if (doc.sheet == null) {
			doc.sheet = doc.workbook.createSheet(deviceName);
		}
		try {
			if (viewCsv)
				doc.importCsv(0, 0, viewFile, ';', "#");
			else
				doc.importCsv(0, 0, csvFile, ';', "#");			
		} catch (IOException e) {
			// A device whose csv can't be read is skipped, so the other devices are still written.
			e.printStackTrace();
			System.out.println("Write error " + e);
			return;
		}
		// The whole workbook is written to doc.file, replacing its previous contents.
		try (FileOutputStream stream = new FileOutputStream(doc.file)) {
			doc.workbook.write(stream);
		}
		// The temporary view file is removed once the workbook has been written.
		if (viewCsv){
			viewWriter.close();
			viewFile.delete();
		}
	}
	
	//Delete files from Disk if not needed anymore
	public final void deleteFiles(){
		// Each writer is closed before its file is deleted.
		if (csvFile!=null && csvFile.isFile()) {
			csvWriter.close();
			csvFile.delete();
		}
		
		if (viewFile!=null && viewFile.isFile()) {
			viewWriter.close();
			viewFile.delete();
			viewFile.deleteOnExit();
		}
	}
	public final void copyFile (boolean viewCsv, String path) throws IOException {
    	// Copies one character at a time. Errors reach the caller, which asks for another path.
    	if (path!=null) {
        	 File copyCsv=new File(path);
        	 FileReader copySource;
        	 // The view file is copied when viewCsv is true, otherwise the raw CSV.
        	 if (viewCsv)
        	 copySource= new FileReader (viewFile);
        	 else
         	 copySource= new FileReader (csvFile);
        	 // Both streams are closed by try-with-resources, even when a read or write throws.
        	 try (copySource; FileWriter copyDestination=new FileWriter(copyCsv)) {
        	 int copyC;
        	 while((copyC=copySource.read())!=-1){
        	 copyDestination.write(copyC);
        	 }
        	 }
         }	
	}
}
