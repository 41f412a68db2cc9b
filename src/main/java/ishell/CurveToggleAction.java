/*
 * Exports a DataCollector's nodes when the action is triggered. In view mode each DeviceLog first
 * writes its view CSV. A save dialog then picks one file, and every node writes its sheet into a
 * single CsvWorkbook. If that fails, the user is asked for another name, and each node's file is
 * copied under a per-device name until one full pass succeeds or the dialog is cancelled.
 */
package ishell;

import java.io.File;
import java.util.Iterator;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Shell;

/**
 * Action to export collected data to an excel file, either all data
 * since the last clear or only the data of the current view
 * 
 */

public final class CurveToggleAction extends Action {
    private boolean viewMode = false;
    private DataCollector dataSet = null;
    
    public CurveToggleAction(DataCollector dataSet, boolean viewMode) {
        this.viewMode = viewMode;
        this.dataSet = dataSet;
        if(!viewMode) {
            setText("Save all data");
            setToolTipText("Exports all data since last clear in an excel-file");
        }
        else {
            setText("Save data of view");
            setToolTipText("Exports data of this view in an excel-file");
        }
    }

    public final void run() {
        if(null != dataSet) {
            // View mode refreshes each node's view CSV before the export below reads it.
            if(viewMode) {
                for(Iterator i = dataSet.sortedNodes().iterator(); i.hasNext();) {
                    DeviceLog nd = (DeviceLog)i.next();
                    nd.writeViewCsv();
                }
            }
            
            Shell shell;
            // The dialog's parent shell comes from the plugin's container; any plugin that is not
            // a GraphPlotPlugin is cast to CurveWindowPlugin.
            if(dataSet.plugin instanceof GraphPlotPlugin)
                shell = ((GraphPlotPlugin)dataSet.plugin).getContainer().getShell();
            else
                shell = ((CurveWindowPlugin)dataSet.plugin).getContainer().getShell();
            FileChooser fc = new FileChooser(shell);
            // The default name is "iShelldata" plus the collector's shellId, e.g. "iShelldata4".
            String sf = fc.chooseSaveFile(viewMode, "iShelldata" + dataSet.shellId);
            // A null name means the dialog was cancelled, so nothing is written.
            if(sf != null) try {
                CsvWorkbook wb = new CsvWorkbook(new File(sf));
                for(Iterator i = dataSet.sortedNodes().iterator(); i.hasNext();) {
                    DeviceLog nd = (DeviceLog)i.next();
                    nd.writeSheet(wb, viewMode);
                }
            }
            catch(Exception e) {
                System.out.println("Write error " + e);
                String nf = "iShelldata" + dataSet.shellId;
                // Ask for another name until writing succeeds or the user cancels
                do {
                    nf = fc.chooseAlternative(viewMode, nf);
                    if(nf != null) try {
                        for(Iterator i = dataSet.sortedNodes().iterator(); i.hasNext();) {
                            DeviceLog nd = (DeviceLog)i.next();
                            // Copies get per-device names, e.g. device 7 and the name "run" give
                            // "device_7_run".
                            nd.copyFile(viewMode, "device_" + nd.deviceId + "_" + nf);
                        }
                        // Clearing nf ends the loop after every node was copied; on failure it is
                        // reset to the default name, so the dialog is shown again.
                        nf = null;
                    }
                    catch(Exception e2) {
                        System.out.println("Write error " + e2);
                        nf = "iShelldata" + dataSet.shellId;
                    }
                }
                while(nf != null);
            }
        }
    }
}
