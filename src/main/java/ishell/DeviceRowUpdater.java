package ishell;

import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.TableItem;

/**
 *    Update device row data and lqi graph indicator
 */
final class DeviceRowUpdater implements Runnable {
  private NodeEntry device;
  private DeviceTableView owner;
  
  DeviceRowUpdater(DeviceTableView o, NodeEntry device) {
    owner = o;
    this.device = device;
  }
  
  @Override
  public final void run() {
    TableItem i = owner.findItem(device);
    // Rows no longer in the table are ignored.
    if(i != null) {
      // Update physical address and label
      i.setText(new String[]{ 
		String.format("0x%04x", device.getNodeId()), device.getLabel()
      });
      // Update lqi graph (progress bar)
      ProgressBar pb = (ProgressBar)i.getData("progress");
      // LQI is scaled by 100 and truncated, e.g. 0.736 gives 73.
      pb.setSelection((int)(device.getLqi()*100.0));

      // Update dialog size
      owner.computeMinSize();
    }
  } 
}
