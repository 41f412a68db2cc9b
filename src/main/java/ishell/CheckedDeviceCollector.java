/*
 * Adds the NodeEntry stored under "device" on each checked row of the owner's table to a set the
 * caller supplies and reads afterwards; the set is not cleared first.
 */
package ishell;

import java.util.Set;

import org.eclipse.swt.widgets.TableItem;

final class CheckedDeviceCollector implements Runnable {
    private Set collected;
    private DeviceTableView owner;
  
    CheckedDeviceCollector(DeviceTableView o, Set collected) {
        owner = o;
        this.collected = collected;
    }
  
    @Override
    public final void run() {                  
        TableItem[] tis = owner.tableViewer.getTable().getItems();
        for(int i = 0, mi = tis.length; i < mi; i++) {
            TableItem ti = tis[i];
            // A checked row without a device entry is skipped.
            if(ti.getChecked() && ti.getData("device") != null)
                collected.
                    add((NodeEntry)ti.getData("device"));
        }
    }
}
