package ishell;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Shows the newest images of the JPEG plugin's history in its scrolled form, newest first (run it
 * on the display thread). Clicking an image opens it in the image dialog, where a click offers to
 * save it.
 */
final class PlotCanvas implements Runnable {

	/** How many of the newest images the tab shows */
	static final int SHOWN = 4;

	private final JpegPlugin plugin;

	/** The image dialog opened last, null before */
	ImageDialog dialog = null;

	/**
	 * A window showing one image; its area carries the save listener.
	 */
	static final class ImageDialog {
		Shell shell;
		Label dialogArea;
	}

	PlotCanvas(JpegPlugin plugin) {
		this.plugin = plugin;
	}

	public void run() {
		if (!plugin.initialized || plugin.scrolledForm.isDisposed()) {
			plugin.scrolledForm = plugin.formToolkit.createScrolledForm(plugin.container);
			plugin.scrolledForm.setLayoutData(new GridData(GridData.FILL_BOTH));
			plugin.scrolledForm.getBody().setLayout(new RowLayout());
			plugin.initialized = true;
		}
		Composite body = plugin.scrolledForm.getBody();
		for (Control child : body.getChildren()) {
			child.dispose();
		}
		Object[] images;
		synchronized (plugin.history) {
			images = plugin.history.toArray();
		}
		for (int i = images.length - 1; i >= Math.max(0, images.length - SHOWN); i--) {
			addImage(body, (ImageData) images[i]);
		}
		plugin.scrolledForm.reflow(true);
		plugin.container.layout(true);
	}

	/** Adds a label showing the image to parent; a click on it opens the image dialog */
	Label addImage(Composite parent, ImageData data) {
		Label label = new Label(parent, SWT.NONE);
		Image image = new Image(parent.getDisplay(), data);
		label.setImage(image);
		label.addDisposeListener(e -> image.dispose());
		label.addMouseListener(MouseListener.mouseUpAdapter(e -> open(data)));
		return label;
	}

	/** Opens the image dialog for the image */
	void open(ImageData data) {
		dialog = new ImageDialog();
		dialog.shell = new Shell(plugin.container.getShell(), SWT.DIALOG_TRIM | SWT.RESIZE);
		dialog.shell.setText("Image " + data.width + "x" + data.height + " (click to save)");
		dialog.shell.setLayout(new FillLayout());
		ImageHolder holder = new ImageHolder();
		holder.image = data;
		Image image = new Image(dialog.shell.getDisplay(), data);
		dialog.dialogArea = new Label(dialog.shell, SWT.NONE);
		dialog.dialogArea.setImage(image);
		dialog.dialogArea.addDisposeListener(e -> image.dispose());
		dialog.dialogArea.addMouseListener(new PlotImageSaveListener(this, holder));
		dialog.shell.pack();
		dialog.shell.open();
	}
}
