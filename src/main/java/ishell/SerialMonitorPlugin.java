/*
 * Tab plugin that shows UART output in a text area. init builds the text area and the toolbar
 * actions, and stores the display that every append runs through. receivePacket accepts only
 * packets of type 104: it reads the first byte as a channel number and the remaining bytes as
 * text. writeLine feeds application messages through the same path on channel Integer.MAX_VALUE.
 * Both paths, and plain text, are skipped while the plugin is paused. toggleLogging opens or
 * closes a PrintWriter on a chosen file, and shutdown flushes and closes it if one is open.
 */
package ishell;

import ishell.device.MessagePacket;
import ishell.device.MessagePlainText;
import ishell.plugins.Plugin;
import ishell.util.IconTheme;
import ishell.util.Logging;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Category;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;

public class SerialMonitorPlugin extends Plugin {

    static Category log = Logging.get(SerialMonitorPlugin.class);
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");
    Date createdAt = new Date();
    // Packet log tab
    protected StyledText outputText;
    Display display = null;
    /**
     * logFile and logWriter are set only while logging to a file is on.
     */
    protected File logFile = null;
    protected PrintWriter logWriter = null;

    @Override
    public int[] init() {

        CTabItem item = getTabItem("Serial Monitor");
        item.setImage(IconTheme.lookup("utilities-terminal"));
        Composite container = getTabContainer(true);
        container.setLayout(new FillLayout());

        // Toolbar buttons
        addToolBarAction(new ClearMonitorAction(this));
        addToolBarAction(new SaveLogAction(this));
        addToolBarAction(new ResetDeviceAction());
        addToolBarAction(new SerialToolbarAction(this));
        addToolBarAction(new SendMessageAction(this));
        // Packet log text area
        FontRegistry registry = new FontRegistry(container.getDisplay());
        registry.put("monospace", new FontData[]{new FontData("Courier New", 10, SWT.NORMAL)});
        outputText = new StyledText(container, SWT.MULTI | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        outputText.setKeyBinding(SWT.CTRL | 'a', ST.SELECT_ALL);
        outputText.setTabs(8);
        outputText.setFont(registry.get("monospace"));
        // Stays null until init runs, so writeLine and receivePacket need init to have been called
        // first.
        display = item.getDisplay();
        return null;
    }

    /**
     * Function for application internal log messages, uses channel
     * Integer.MAX_VALUE for this
     *
     * @param line the message text
     */
    public final void writeLine(String line) {
        appendLine(Integer.MAX_VALUE, line);
    }

    private void appendLine(int channel, String line) {
        // syncExec blocks the caller until the line has been appended on the display thread.
        display.syncExec(new AppendLineRunnable(this, channel, line));
    }

    public void receivePacket(MessagePacket pkt) {
        if (pkt.getType() != 104) {
            return;
        }

        if (isPaused()) {
            return;
        }

        byte[] raw = pkt.getContent();
        // The content must hold at least one byte. The byte is signed, so values 0x80 and above
        // give negative channels. For example, content {3,'h','i'} gives channel 3 and the text
        // "hi", decoded with the platform default charset.
        int chan = raw[0];
        appendLine(chan, new String(raw, 1, raw.length - 1));
    }

    public void receivePlainText(MessagePlainText pkt) {
        if (isPaused()) {
            return;
        }

        // Plain text gets its own runnable, which receives the whole message object.
        display.syncExec(new AppendPlainTextRunnable(this, pkt));
    }

    public void shutdown() {
        // Closes the writer only if logging was started, leaving logFile as it is.
        if (logWriter != null) {
            logWriter.flush();
            logWriter.close();
        }
    }

    public String getName() {
        return "Serial Monitor";
    }

    public String getDescription() {
        return "Logs strings sent over the UART.";
    }

    /**
     * With true, asks for a target file. An existing file is deleted only after the user confirms.
     * A cancelled dialog, a declined overwrite or a file that cannot be opened returns false. With
     * false, closes the current writer and returns true, which requires logging to have been
     * started earlier.
     */
    public final boolean toggleLogging(boolean l) {
        if (l) {
            String path = null;
            FileDialog dialog = new FileDialog(display.getActiveShell(), SWT.SAVE);
            dialog.setText("Log");
            dialog.setFileName("serialMonitorLogFile.txt");
            String selected = dialog.open();
            if (selected != null) {
                if (!new File(selected).exists()) {
                    path = selected;
                } else if (MessageDialog.openConfirm(display.getActiveShell(), "File exists",
                        "File '" + selected + "' already exists, override?")) {
                    new File(selected).delete();
                    path = selected;
                }
            }
            if (path != null) {
                logFile = new File(path);
                try {
                    logWriter = new PrintWriter(logFile);
                    return true;
                } catch (FileNotFoundException e) {
                    // On failure logFile is cleared, while logWriter keeps whatever value it had
                    // before.
                    logFile = null;
                    e.printStackTrace();
                    return false;
                }
            } else {
                return false;
            }
        } else { // stop logging
            logWriter.flush();
            logWriter.close();
            logFile = null;
            return true;
        }
    }
}
