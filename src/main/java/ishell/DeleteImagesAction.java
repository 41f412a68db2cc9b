/*
 * Action that empties the plugin's image history and then asks the plugin to refresh its UI, shown
 * with the edit-clear icon.
 */
package ishell;

import ishell.util.IconTheme;

import org.eclipse.jface.action.Action;

public final class DeleteImagesAction extends Action {
	private JpegPlugin model;
	public DeleteImagesAction(JpegPlugin pModel) {
		super();
		model = pModel;
		setToolTipText("Delete all images");
		setImageDescriptor(IconTheme.lookupDescriptor("edit-clear"));
	}
	public final void run() {
		model.history.clear();
		model.refreshUi();
	}
}
