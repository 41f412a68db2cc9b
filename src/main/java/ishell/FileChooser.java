package ishell;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks where exported curve data goes: the .xls file to save, and after a write error the name of
 * a copy of the raw csv data, written beside the data files.
 */
public final class FileChooser {
	private Shell shell;

	public FileChooser(Shell shell) {
		this.shell = shell;
	}

	/**
	 * Asks for the .xls file; null when cancelled.
	 * 
	 * @param viewMode true for the data of the view, false for all data
	 * @param baseName proposed file name without extension
	 */
	public final String chooseSaveFile(boolean viewMode, String baseName) {
		FileDialog fd = new FileDialog(shell, SWT.SAVE);
		fd.setText(viewMode ? "Save data of view" : "Save all data");
		fd.setFilterExtensions(new String[] { "*.xls" });
		fd.setFileName(baseName + (viewMode ? "_view" : "") + ".xls");
		return fd.open();
	}

	/**
	 * After a write error, asks for another name to copy the csv data to; null when cancelled.
	 * 
	 * @param viewMode true for the data of the view, false for all data
	 * @param baseName proposed name without extension
	 */
	public final String chooseAlternative(boolean viewMode, String baseName) {
		InputDialog dialog = new InputDialog(shell, "Write error",
				"The file could not be written. Copy the csv data to:",
				baseName + (viewMode ? "_view" : "") + ".csv", null);
		return dialog.open() == Window.OK ? dialog.getValue() : null;
	}
}
