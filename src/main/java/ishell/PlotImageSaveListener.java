/*
 * On mouse release, opens a save dialog on the plot dialog's shell, suggesting image.jpg, and
 * writes the held image as a JPEG. Cancelling writes nothing, and mouse press and double-click are
 * ignored.
 */
package ishell;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.FileDialog;

final class PlotImageSaveListener implements MouseListener
{
	private ImageHolder image;
	private PlotCanvas plot;

	PlotImageSaveListener(PlotCanvas plot, ImageHolder image)
	{
		this.plot = plot;
		this.image = image;
	}
	
	@Override
	public final void mouseDoubleClick(MouseEvent e)
	{
	}
	
	@Override
	public final void mouseDown(MouseEvent e)
	{
	}
	
	@Override
	public final void mouseUp(MouseEvent e)
	{
		FileDialog fd = new FileDialog(this.plot.dialog.dialogArea.getShell(), SWT.SAVE);
		fd.setText("Save image or cancel");
		fd.setFileName("image.jpg");
		String selected = fd.open();
		if(selected == null)
		{
		}
		else
		{
			ImageHolder holder = this.image;
			ImageLoader imageLoader = new ImageLoader();
			// The holder's image is read at the moment of saving, so the image it holds at that
			// moment is the one written.
			imageLoader.data = new ImageData[] { holder.image };
			imageLoader.save(selected, SWT.IMAGE_JPEG);
		}		
	}
}
