/*
 * Removes a device's table row together with the progress bar and table editor stored on it, then
 * lets the owner recompute its minimum size; a device with no row is only logged at debug level.
 */
package ishell;

import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.TableItem;

/**
 *    Remove device row and the widgets attached to it
 */
final class DeviceRowRemover implements Runnable {
  private NodeEntry device;
  private DeviceTableView owner;
  
  DeviceRowRemover(DeviceTableView o, NodeEntry d) {
    owner = o;
    device = d;
  }
  
  @Override
  public final void run() {
    TableItem i = owner.findItem(device);
    if(i != null) {
      ((ProgressBar)i.getData("progress")).dispose();
      ((TableEditor)i.getData("editor")).dispose();
      i.dispose();
      // Resize dialog
      owner.computeMinSize();
    }
    else
      DeviceTableView.logger.
        debug("Unable to remove device: " + device);
  }
}
