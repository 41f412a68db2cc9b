/*
 * Builds the truck security tab inside the plugin's container: a configuration group with truck
 * and lock MAC editors, an Associate button and two status labels, and below it a monospaced,
 * timestamped log view. appendLine writes to the log on the display thread, and log hands text
 * from other threads over to it. updateIfDue posts a RefreshRunnable once updateTimer has run out,
 * while updateStatus redraws the button and labels from the plugin's association and touches that
 * timer, which spaces the refreshes apart.
 */
package ishell;

import ishell.device.MacAddress;
import ishell.util.IconTheme;
import ishell.util.Logging;
import ishell.util.TimeDiff;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Category;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class TruckPanel
{
    private static Category logger = Logging.get(TruckPanel.class);
    /**
     * appendLine reuses this formatter and lastDate for every line instead of building new ones.
     */
    private SimpleDateFormat timestampFormat = new SimpleDateFormat("dd.MM.yyyy-HH:mm:ss.SSS");
    
    TruckSecurityPlugin plugin = null;
    private CTabItem tabItem = null;
    private Composite parent = null;
    MacAddressEditor truckMacField = null;
    MacAddressEditor lockMacField = null;
    Button associateButton = null;
    Label statusLabel = null;
    Label detailLabel = null;
    
    TimeDiff updateTimer = new TimeDiff(500);
    StyledText logText = null; 
    
    private Date lastDate = new Date();
    
    public TruckPanel(TruckSecurityPlugin plugin) 
    {
        logger.debug("New Tradav GUI plug-in instance");
        this.plugin = plugin;
        // The plugin's tab item and container must exist before this panel is built.
        this.tabItem = this.plugin.getTabItem(plugin.getName());
        this.parent = this.plugin.container;
        
        this.tabItem.setImage(IconTheme.lookup("truck"));
        
        // One column, so the configuration group and the log group stack vertically, with the log
        // group taking the leftover height.
        this.parent.setLayout(new GridLayout(1, false));
        this.parent.setLayoutData(new GridData(GridData.FILL_BOTH));
        
        ClearLogAction clearAction = new ClearLogAction(this);
        plugin.addToolBarAction(clearAction);
        
        Group truckGroup = new Group(this.parent, SWT.NONE);
        truckGroup.setLayout(new GridLayout(3, false));
        truckGroup.setText("Truck configuration");
        truckGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        this.truckMacField = new MacAddressEditor(truckGroup, "Truck MAC");
        this.lockMacField = new MacAddressEditor(truckGroup, "Lock MAC");
        
        // Preset addresses shown until the user edits them.
        this.truckMacField.setMacAddress(new MacAddress(0x5555));
        this.lockMacField.setMacAddress(new MacAddress(0x21));
        
       
        this.associateButton = new Button(truckGroup, SWT.NONE);
        this.associateButton.setText("Associate");
        this.associateButton.addListener(SWT.Selection, new AssociationListener(this));
        this.statusLabel = new Label(truckGroup, SWT.NONE);
        // Placeholder text until updateStatus replaces it.
        this.statusLabel.setText("----------------------------");
        this.detailLabel = new Label(truckGroup, SWT.NONE);
        this.detailLabel.setText("----------------------------");
       
        // ===================================================================
        // Log view
        // ===================================================================
        Group statusGroup = new Group(this.parent, SWT.NONE);
        statusGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
        statusGroup.setLayout(new FillLayout());
        statusGroup.setText("Status Text"); 
        
        // Monospaced font for the log view
        FontRegistry fontRegistry = new FontRegistry(this.parent.getDisplay());
        // The font is stored in this display's registry under the key "monospace" and fetched by
        // that key for the log view.
        fontRegistry.put("monospace", new FontData[]{new FontData("Courier New", 10, SWT.NONE)});
        
        this.logText = new StyledText(statusGroup, SWT.MULTI | SWT.WRAP | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        // Ctrl+A selects all log text.
        this.logText.setKeyBinding(SWT.CTRL | 'a', ST.SELECT_ALL);
        this.logText.setTabs(8);
        this.logText.setFont(fontRegistry.get("monospace"));
        this.logText.setLayout(new FillLayout());
        
        // Construction already runs on the display thread, so this calls appendLine directly
        // rather than log.
        appendLine("Init done", null);
    }
    
    final void updateIfDue()
    {
        // Only queues work; it returns at once and never waits for the refresh.
        if (this.updateTimer.isTimeout())
        {
            this.parent.getDisplay().asyncExec(new RefreshRunnable(this));           
        }
    }
    
    /**
     * syncExec blocks the calling thread until the line has been appended.
     */
    public final void log(String text)
    {
        // The association timer calls this off the display thread.
        this.parent.getDisplay().syncExec(() -> appendLine(text, null));
    }    
    
    /**
     * Must run on the display thread. Writes "[timestamp] text" plus a newline, optionally styled,
     * then scrolls to the end.
     */
    public final void appendLine(String text, StyleRange style)
    {
        this.lastDate.setTime(System.currentTimeMillis());
        
        StringBuffer line = new StringBuffer();
        line.append("[");
        line.append(this.timestampFormat.format(this.lastDate));
        line.append("] ");
        line.append(text);
        line.append("\n");
        
        if (style != null)
        {
            // The range starts at the old text length and spans the whole line with its newline;
            // with 20 characters already shown and a 36-character line it covers characters 20 to
            // 55. The passed StyleRange is changed in place.
            style.start = this.logText.getText().length();
            style.length = line.length();
            
            this.logText.append(line.toString());
            this.logText.setStyleRange(style);
        }
        else
        {
            this.logText.append(line.toString());
        }
        
        // Putting the caret at the end and showing it keeps the newest line in view.
        this.logText.setSelection(this.logText.getCharCount(), this.logText.getCharCount());
        this.logText.showSelection();
    }
    
    // Updates the association button and status labels from the plugin's association state.
    static void updateStatus(TruckPanel panel)
    {
        // Read once: the receiving thread may end the association meanwhile.
        LinkState association = panel.plugin.association;
        // With no association the button is enabled for a new attempt.
        if (association == null)
        {
            panel.associateButton.setText("Associate");
            panel.associateButton.setEnabled(true);
            panel.statusLabel.setText("Status unknown");
            panel.detailLabel.setText("Status unknown");
        }
        else
        {
            // While associating, the button is disabled and each label shows Done or Waiting...
            // for its side; a truck side that is done and a lock side that is not give "Done" and
            // "Waiting...".
            panel.associateButton.setText("Please wait");
            panel.associateButton.setEnabled(false);
            panel.statusLabel.setText(association.truckAssociated ? "Done" : "Waiting...");
            panel.detailLabel.setText(association.lockAssociated ? "Done" : "Waiting...");
        }
        // Restarts the timer that updateIfDue checks, delaying the next refresh.
        panel.updateTimer.touch();
    }
}
