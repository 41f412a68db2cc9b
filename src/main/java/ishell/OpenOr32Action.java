/*
 * A JFace action that chooses the .or32 file path, optionally through a file dialog, saves the
 * choice in Settings and announces the old and new path to property listeners.
 */
package ishell;

import ishell.util.IconTheme;
import ishell.util.Logging;
import ishell.util.Settings;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;

public class OpenOr32Action extends Action
{
    public OpenOr32Action()
    {
        super();

        Logging.get(OpenOr32Action.class);
        setText("Open .or32 file...");
        setToolTipText("Open .or32 file");
        setImageDescriptor(IconTheme.lookupDescriptor("document-open"));
    }

    private boolean promptForFile = true;

    /**
     * Stores the mode and runs the action at once, so calling it with false fires a change whose
     * old and new values are both the stored path.
     */
    public final void setPromptForFile(boolean promptForFile)
    {
        this.promptForFile = promptForFile;
        run();
    }

    public void run()
    {
        final String currentFile =
            Settings.instance().get(Settings.SettingsKey.or32_file);
        String newFile = currentFile;

        if (promptForFile)
        {
            FileDialog fd =
                new FileDialog(Display.getDefault().getActiveShell());
            fd.setText("Open .or32 file");
            fd.setFilterExtensions(new String[] { "*.or32" });
            fd.setFileName(currentFile);
            newFile = fd.open();

            // A cancelled dialog returns null, and then nothing is saved or fired.
            if (newFile == null)
            {
                return;
            }

            Settings.instance().put(Settings.SettingsKey.or32_file, newFile);
        }

        firePropertyChange(Settings.SettingsKey.or32_file.name(), currentFile,
            newFile);
    }
}
