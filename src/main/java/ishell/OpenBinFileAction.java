/*
 * Lets the user pick a .bin file in a dialog preset to the stored bin_file setting. A chosen path
 * is saved to settings first, and then listeners are told through a property change. Cancelling
 * only logs a warning.
 */
package ishell;

import ishell.util.IconTheme;
import ishell.util.Logging;
import ishell.util.Settings;
import ishell.util.Settings.SettingsKey;

import org.apache.log4j.Category;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;

/**
 * The OpenBinFileAction sets the .bin file to an open different one
 */
public class OpenBinFileAction extends Action {
	private static Category log = Logging.get(OpenBinFileAction.class);

	/**
	 * Constructor
	 */
	public OpenBinFileAction() {
		// The text to display.
		setText("Open .bin file...");
		
		// The tooltip text to display.
		setToolTipText("Open .bin file");

		setImageDescriptor(IconTheme.lookupDescriptor("document-open"));
	}

	/**
	 * @see IAction#run()
	 */
	public void run() {
		String oldPath = Settings.instance().get(SettingsKey.bin_file);
		FileDialog dialog = new FileDialog(Display.getDefault().getActiveShell());
		dialog.setText("Open .bin file");
		dialog.setFilterExtensions(new String[] { "*.bin" } );
		
		dialog.setFileName(oldPath);
		
		final String choice = dialog.open();
		if (choice == null) {
			log.warn("No .bin file selected.");
			return;
		}
		
		Settings.instance().put(SettingsKey.bin_file, choice);

		// The property is named by the enum constant's name, and the old value is the path read
		// before the dialog opened.
		firePropertyChange(SettingsKey.bin_file.name(), oldPath, choice);
	}
}
