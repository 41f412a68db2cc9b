/*
 * Adds one table row for a device, but only when findItem finds no row for it yet, so running it
 * twice for the same device adds nothing. The row stores the device, a progress bar and the editor
 * that places the bar in column 2, under the keys "device", "progress" and "editor". refreshDevice
 * then fills in the row. It creates SWT widgets, so it has to run on the display thread.
 */
package ishell;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.TableItem;

final class DeviceRowCreator implements Runnable {
	private NodeEntry device;
	private DeviceTableView view;

	DeviceRowCreator(DeviceTableView view, NodeEntry device) {
		this.view = view;
		this.device = device;
	}

	public final void run() {
		if (this.view.findItem(this.device) == null) {
			TableItem item;
			(item = new TableItem(this.view.tableViewer.getTable(), SWT.NONE))
					.setData("device", this.device);
			ProgressBar progressBar = new ProgressBar(this.view.tableViewer.getTable(),
					SWT.NONE);
			item.setData("progress", progressBar);
			TableEditor editor;
			(editor = new TableEditor(this.view.tableViewer
					.getTable())).grabVertical = true;
			editor.grabHorizontal = true;
			editor.setEditor(progressBar, item, 2);
			item.setData("editor", editor);
			this.view.refreshDevice(this.device);
		}
	}
}
