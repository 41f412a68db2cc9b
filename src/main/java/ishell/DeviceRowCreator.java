package ishell;

import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.TableItem;

final class DeviceRowCreator implements Runnable {
	private NodeEntry device;
	private DeviceTableView view;

	DeviceRowCreator(DeviceTableView paramDeviceTableView, NodeEntry paramDevice) {
		this.view = paramDeviceTableView;
		this.device = paramDevice;
	}

	public final void run() {
		// A row is added only when the device has none yet, so repeating this for the same device
		// still leaves one row.
		Object localObject = (TableItem) null;
		if ((localObject = this.view.findItem(this.device)) == null) {
			TableItem localTableItem;
			(localTableItem = new TableItem(this.view.tableViewer.getTable(), 0))
					.setData("device", this.device);
			// The row keeps its device, progress bar and editor under the keys "device",
			// "progress" and "editor".
			ProgressBar localProgressBar = new ProgressBar(this.view.tableViewer.getTable(),
					0);
			localTableItem.setData("progress", localProgressBar);
			TableEditor localTableEditor;
			(localTableEditor = new TableEditor(this.view.tableViewer
					.getTable())).grabVertical = true;
			localTableEditor.grabHorizontal = true;
			// The progress bar is placed in column 2 and grabs both directions, so it fills that
			// cell.
			localTableEditor.setEditor(localProgressBar, localTableItem, 2);
			localTableItem.setData("editor", localTableEditor);
			this.view.refreshDevice(this.device);
		}
	}
}
