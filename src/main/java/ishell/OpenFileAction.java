/*
 * Action that lets the user pick a .bin file, starting from the stored otap_file setting, saves
 * the choice there and fires a property change named after that key with the old and new paths.
 */
package ishell;

import ishell.util.IconTheme;
import ishell.util.Settings;
import ishell.util.Settings.SettingsKey;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;

/**
 * <p>Opens a dialog for selecting a file.
 * </p>
 * 
 */
final class OpenFileAction extends Action {

	/**
	 * Create the action.
	 */
	public OpenFileAction() {
		this.setText("Open file...");
		this.setToolTipText("Open file");
		ImageDescriptor desc = IconTheme.lookupDescriptor("document-open");
		this.setImageDescriptor(desc);
	}

	public final void run() {
		String oldValue = Settings.instance().get(SettingsKey.otap_file);

		Display display = Display.getDefault();
		FileDialog dialog = new FileDialog(display.getActiveShell());
		dialog.setText("Open .bin file");
		dialog.setFilterExtensions(new String[] { "*.bin" });
		dialog.setFileName(oldValue);
		String newFile = dialog.open();
		// Cancelling leaves the setting unchanged and fires nothing.
		if (newFile == null) {
			return;
		}
		Settings.instance().put(SettingsKey.otap_file, newFile);

		this.firePropertyChange(Settings.SettingsKey.otap_file.name(), oldValue, newFile);
	}
	
	/**
	 * Announces the current otap_file setting without a dialog, passing null as the old value.
	 */
	public final void notifyFileChanged() {
		firePropertyChange(Settings.SettingsKey.otap_file.name(), null,
			Settings.instance().get(Settings.SettingsKey.otap_file));
	}

}
