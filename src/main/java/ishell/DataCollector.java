package ishell;

import ishell.plugins.Plugin;

import java.awt.Color;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeSet;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 *
 * Class for storing received data
 * DeviceLog matches a network node 
 */
public final class DataCollector {
    // All nodes (DeviceLog) in this collector
    private HashMap nodes = new HashMap();
    // Which plugin this collector operates on
    Plugin plugin = null;
    // The number in the names of this collector's files, e.g. "iShelldata42_device7.csv"
    int shellId = 0;

    public DataCollector(Plugin aPlugin, int shellId) {
        plugin = aPlugin;
        this.shellId = shellId;
    }

    /**
     * Builds a new TreeSet on every call, so changing it leaves nodes untouched. Nodes that
     * DeviceOrder ranks equal collapse into one.
     */
    public final Collection sortedNodes() {
        TreeSet ts = new TreeSet(new DeviceOrder()); 
        ts.addAll(nodes.values());
        return ts;
    }

    /** 
     *  Get DeviceLog cached in nodes, create new if node is unknown
     */
    private DeviceLog nodeFor(int id) {
        // The first batch from an unknown id creates its DeviceLog. For a GraphPlotPlugin its
        // plotter thread starts before the node is stored.
        DeviceLog isl =
            (DeviceLog)nodes.get(new Integer(id));
        if(isl == null) {
            isl = new DeviceLog(this, id, shellId);
            // Graph plots get their own plotter thread per node
            if(plugin instanceof GraphPlotPlugin)
                (new PlotterWindowThread(isl)).start();
            nodes.put(new Integer(id), isl);
        }
        return isl;
    }

    /**
     * A batch of data samples as received from node to be added
     * to its record. Samples are appended to the node's csv file
     * and added to its numbered series.
     */
    public final void addBatch(DataPacketParser p) {
        DeviceLog isl = nodeFor(p.sourceId);
        // Time following the last sample of this batch
        isl.lastTimestamp = p.timestamp+(p.sequence*p.columnCount);

        // Samples are column-major: row r, column c sits at r + c*rowCount. Column c is timed
        // timestamp + c*sequence, e.g. timestamp 1000, sequence 10, 4 columns give 1000..1030, and
        // lastTimestamp 1040.
        LinkedList values = p.values;

        // One csv line per column: column time, batch timestamp, sequence, rowCount, columnCount,
        // then its samples, flushed per line. A write error skips the remaining lines, but the
        // samples are still added to the series below.
        try {
            // In flat list view
            for(int c=0; c < p.columnCount; c++) {
                isl.csvWriter.
                    append(p.timestamp + c*p.sequence + "; " +
                           p.timestamp + "; " +
                           p.sequence + "; " +
                           p.rowCount + "; " +
                           p.columnCount + "; ");
                // Data samples
                for(int r=0; r < p.rowCount; r++) {
                    isl.csvWriter.append(values.get(r + c*p.rowCount) + "; ");
                }
                
                isl.csvWriter.
                    append("; \n");
                isl.csvWriter.flush();
            }
        }
        catch(Exception e) {
            System.out.println("Csv-File write error " + e);
        }

        for(int r=0; r < p.rowCount; r++) {
            // Series are numbered from 1, so row r feeds series r+1.
            NumberedSet nt = isl.getSeries(r+1);
            for(int c=0; c < p.columnCount; c++) {
                // Create sets of data
                Long time = new Long(p.timestamp+c*p.sequence);
                // values must hold Float objects. Any other type throws ClassCastException.
                Float value = (Float)values.get(r+c*p.rowCount);
                nt.entries.
                    add(new TimedSample(time, value));
            }
        }

        // Trim all nodes to the newest timestamp of any node
        if(plugin instanceof CurveWindowPlugin) {
            // For curve windows every node is trimmed against the newest lastTimestamp of any
            // node. Otherwise only the sending node is trimmed, against its own.
            long newest = 0;
            for(Iterator i = sortedNodes().iterator(); i.hasNext();) {
                isl = (DeviceLog)i.next();
                if(isl.lastTimestamp > newest)
                    newest = isl.lastTimestamp;
            }
            for(Iterator i = sortedNodes().iterator(); i.hasNext();) {
                isl = (DeviceLog)i.next();
                isl.trimSamples(new Long(newest));
            }
        }
        else
            nodeFor(p.sourceId).trimSamples(new Long(p.timestamp+(p.sequence*p.columnCount)));
    }

    /**
     * Deletes each node's files. The nodes themselves stay in the map.
     */
    public final void flushAll() {
        for(Iterator i = sortedNodes().iterator(); i.hasNext();) {
            DeviceLog nd = (DeviceLog)i.next();
            nd.deleteFiles();
        }
    }

    /**
     * A null device charts every node. Otherwise only that device is charted.
     */
    public final JFreeChart createChart(DeviceLog device) {
        XYSeriesCollection dataset = new XYSeriesCollection();
        if(device != null) {
            // Get array of all sets belonging to input
            for(int i = 1; i <= device.sortedSeries().size(); i++) {
                NumberedSet nt = device.getSeries(i); 
                // Build graph
                XYSeries dataSeries = 
                    new XYSeries("ID " + device.deviceId +
                                 ", curve " + nt.index);
                // Time is the x value and the sample value the y value.
                for(TimedSample tt: (TreeSet<TimedSample>)nt.entries) {
                    dataSeries.
                        add(tt.key, Float.valueOf(tt.value));
                }
                dataset.addSeries(dataSeries);
            }
        }
        // Add all nodes applied to this collector
        else 
            for(Iterator i = sortedNodes().iterator(); i.hasNext();) {
                // Iterate nodes, assembling one dataset
                DeviceLog isl = (DeviceLog)i.next();
                // Get array of all sets belonging to input
                for(int j = 1; j <= isl.sortedSeries().size(); j++) {
                    NumberedSet nt = isl.getSeries(j); 
                    // Build graph
                    XYSeries dataSeries = 
                        new XYSeries("ID " + isl.deviceId +
                                     ", curve " + nt.index);
                    for(TimedSample tt: (TreeSet<TimedSample>)nt.entries) {
                        dataSeries.
                            add(tt.key, Float.valueOf(tt.value));
                    }
                    dataset.addSeries(dataSeries);
                }
            }
	
        JFreeChart result = 
            ChartFactory.
            createXYLineChart(null, "Time", "Values",
                              dataset,
                              PlotOrientation.VERTICAL,
                              // Display legend
                              true, 
                              // Tooltips
                              false, 
                              // Links
                              false);
        result.setBackgroundPaint(Color.white);
        return result;
    }
}
