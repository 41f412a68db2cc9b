package ishell;

import ishell.device.MacAddress;
import ishell.util.Logging;

import org.apache.log4j.Category;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

/**
 * Provides an mac address editor widget
 * 
 */
public final class MacAddressEditor extends Composite {
    /**
     * Logging facility
     */
    Category logger = Logging.get(this);

    /**
     * byte fields for the mac address edited by this instance
     */
    Text[] macFields2 = new Text[8];

    /**
     * Title of the grouped display of the mac address
     */
    private String groupTitle = "MAC Address";

    /**
     * Edited MacAddress
     */
    private MacAddress macAddress = new MacAddress();

    /**
     * Creates a new mac address editor
     * 
     * @param parent
     *            composite this widget is put into
     * @param title
     *            title of the group around the byte fields
     */
    public MacAddressEditor(Composite parent, String title) {
        // The group title has to be stored before createWidgets, because the group reads
        // groupTitle when it is built.
        super(parent, SWT.NULL);
        this.groupTitle = title;
        createWidgets();
    }

    /**
     * Reads the mac address back from the widgets in this editor
     */
    public final MacAddress readMacAddress() {
        // Eight bytes, one per field. A field that is empty or not valid hex stays 0.
        byte macBytes[] = new byte[8];
        for (int i = 0; i < macFields2.length; i++) {
            try {
                // Parsing gives 0..255 and the cast keeps the low 8 bits, so "ff" becomes 255 and
                // is stored as byte -1.
                macBytes[i] = (byte) Integer.parseInt(macFields2[i]
                        .getText(), 16);
            } catch (NumberFormatException e) {
                // do nothing, byte default value is 00
            }
        }

        // The bytes are written into the held MacAddress, so the caller gets back the same object
        // that was last passed to setMacAddress.
        macAddress.setMacBytes(macBytes);
        return macAddress;
    }

    /**
     * Access to the currently edited macAddress
     * 
     * @param macAddress
     *            new mac address to be edited here
     */
    public final void setMacAddress(MacAddress macAddress) {
        this.macAddress = macAddress;
        byte[] macBytes = macAddress.getMacBytes();

        // getMacBytes must return at least 8 bytes, or indexing past its end throws.
        for (int i = 0; i < macFields2.length; i++) {
            // Because the argument is a Byte, %02x prints negative values unsigned, so -1 prints
            // as "ff" and 10 prints as "0a".
            macFields2[i].setText(String.format("%02x", Byte
                    .valueOf(macBytes[i])));
        }
    }

    /**
     * Creates all the widgets
     */
    private void createWidgets() {
        Composite macGroup = new Group(this, SWT.SHADOW_IN);
        GridData gridData = new GridData(SWT.FILL);
        gridData.horizontalAlignment = GridData.FILL;
        gridData.grabExcessHorizontalSpace = true;
        macGroup.setLayoutData(gridData);
        ((Group) macGroup).setText(groupTitle);
        // Ten columns leave room for all eight byte fields in a single row.
        macGroup.setLayout(new GridLayout(10, false));

        // create the mac byte fields
        for (int i = 0; i < macFields2.length; i++) {
            macFields2[i] = new Text(macGroup, SWT.BORDER | SWT.SINGLE);
            // Two characters are exactly one byte in hex, matching what readMacAddress parses.
            macFields2[i].setTextLimit(2);
            macFields2[i].addFocusListener(new SelectAllFocusListener());
            macFields2[i].addListener(SWT.Verify, new HexInputListener(this));
            gridData = new GridData();
            gridData.verticalAlignment = SWT.FILL;
            gridData.grabExcessVerticalSpace = true;
            gridData.minimumHeight = 20;
            gridData.widthHint = 20;
            macFields2[i].setLayoutData(gridData);
        }
        setSize(new Point(300, 200));
        setLayout(new GridLayout());
    }
}
