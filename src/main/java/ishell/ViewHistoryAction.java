/*
 * Builds a new resizable child window of the plugin's shell on each run, showing the plugin's
 * history in a vertically scrolling row layout. The history is copied first, so the loop works on
 * a fixed snapshot.
 */
package ishell;

import ishell.util.IconTheme;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Shows all stored images of the JPEG plugin, newest first, in a window of their own.
 */
final class ViewHistoryAction extends Action {

	private final JpegPlugin plugin;

	ViewHistoryAction(JpegPlugin plugin) {
		super();
		this.plugin = plugin;
		setText("View history");
		setToolTipText("Show all stored images");
		setImageDescriptor(IconTheme.lookupDescriptor("document-open-recent"));
	}

	@Override
	public void run() {
		Object[] images;
		// The copy is taken while holding the history's own monitor, so code that changes the
		// history under that lock can't alter it halfway through.
		synchronized (plugin.history) {
			images = plugin.history.toArray();
		}
		Shell shell = new Shell(plugin.container.getShell(), SWT.DIALOG_TRIM | SWT.RESIZE);
		shell.setText("Image history (" + images.length + ")");
		shell.setLayout(new FillLayout());
		ScrolledComposite scroll = new ScrolledComposite(shell, SWT.V_SCROLL);
		Composite gallery = new Composite(scroll, SWT.NONE);
		gallery.setLayout(new RowLayout());
		PlotCanvas canvas = new PlotCanvas(plugin);
		// Walks the snapshot from its end; with 3 images, index 2 is added first and index 0 last.
		for (int i = images.length - 1; i >= 0; i--) {
			canvas.addImage(gallery, (ImageData) images[i]);
		}
		scroll.setContent(gallery);
		scroll.setExpandHorizontal(true);
		scroll.setExpandVertical(true);
		// The height is measured for a width of 600 px. The window is 620 wide and 40 px taller
		// than the gallery, capped at 500: a 300 px gallery gives 340, a 1200 px one gives 500.
		Point size = gallery.computeSize(600, SWT.DEFAULT);
		scroll.setMinSize(size);
		shell.setSize(620, Math.min(size.y + 40, 500));
		shell.open();
	}
}
