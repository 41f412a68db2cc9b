/*
 * Tab plugin that measures radio range per node. init builds the node table, the packet and time
 * sliders, the action buttons and the project fields; one NodeActionListener handles every button.
 * toggleRecording switches the shared state between Waiting and Recording for the node marked
 * selected. While state is Recording, receivePacket decodes 20-byte range packets, keeps a running
 * count and sum, and appends a TruckRecord to currentNode. After each accepted packet it runs
 * SerialConnectTask on the UI thread, and SerialDisconnectTask once packetTarget is reached.
 */
package ishell;

import ishell.device.MacAddress;
import ishell.device.MessagePacket;
import ishell.plugins.Plugin;
import ishell.util.IconTheme;
import ishell.util.Logging;
import ishell.util.Tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.log4j.Category;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

public class NanotronRangeCheckPlugin extends Plugin {

    private static Category log = Logging.get(NanotronRangeCheckPlugin.class);
    /**
     * Supplies the four toolbar actions that init adds to the tab.
     */
    private SharedState toolbarActions = new SharedState();
    Composite container = null;
    DeviceRecord pendingNode; 
    DeviceRecord defaultNode;
    /**
     * Must be non-null whenever state is Recording, because receivePacket reads its name and
     * realRange and writes its packetCount, meanRange and entries.
     */
    DeviceRecord currentNode;
    
    private StyledText statusText = null;
    private CLabel projectNameLabel;
    private Text projectNameText;
    private CLabel dateLabel;
    private Text dateText;
    private CLabel descriptionLabel;
    private Text descriptionText;
    private CLabel projectFileLabel;
    private Text projectFileText;
    private CLabel projectPathLabel;
    private Text projectPathText;
    private CLabel fileNamesLabel;
    private Text fileNamesText;
    TableViewer nodeTable;
    
    Button addNodeButton = null;
    Button deleteNodeButton = null;
    Button selectNodeButton; 
    Button startRecordButton;
    Button resetNodeButton;
    Button editNodeButton;
    Button saveNodeButton;
    /**
     * Packet slider position times 100. With the default position 10 this is 1000. receivePacket
     * stops counting once packetCount reaches it.
     */
    int packetTarget;
    /**
     * Time slider position times 30, in seconds; for example position 4 gives 120 s.
     */
    int durationSeconds;
    Scale timeScale;
    Label timeLabel;
    Scale packetScale;
    Label packetLabel;
    /**
     * Running count of non-negative ranges in the current recording. It is reset when recording
     * starts, and by every packet that arrives while Waiting.
     */
    private int packetCount;
    /**
     * Sum of the counted ranges; divided by packetCount to get currentNode.meanRange.
     */
    private Double rangeSum;

    private Listener buttonListener;
    NanotronNodeList nodeList;
    
	/**
	 * Starts as Waiting; the shown code changes it only in toggleRecording.
	 */
	private State state   = State.Waiting;
	
    public NanotronRangeCheckPlugin() {
    	defaultNode = new DeviceRecord();
    	defaultNode.name = "Tag";
    	defaultNode.description = "Nanotron";
    	pendingNode = new DeviceRecord();
    	nodeList = new NanotronNodeList();
    	packetCount = 0;
    	rangeSum = 0d;
    	// The sampling thread is started in the constructor and gets this plugin, so it runs from
    	// construction onward.
    	new SampleLoopThread(this).start();
    }

    @Override
    public String getDescription() {
        return "RangeCheck for Nanotron Modules";
    }

    @Override
    public String getName() {
        return "Nanotron RangeCheck";
    }

    @Override
    public int[] init() {
        CTabItem item = getTabItem(this.getName());
        item.setImage(IconTheme.lookup("network-wireless"));
        container = getTabContainer(true);
        // Two columns: the node sequence group on the left and the bulletin group on the right.
        container.setLayout(new GridLayout(2, false));
        addToolBarAction(toolbarActions.newProject);
        addToolBarAction(toolbarActions.deviceList);
        addToolBarAction(toolbarActions.saveProject);
        addToolBarAction(toolbarActions.plotConfig);

        // Configuration area
        Group group = new Group(container, SWT.NONE);
        group.setLayout(new GridLayout(2, false));
        group.setText("Node sequence configuration");
        // FILL_VERTICAL keeps the left group at its preferred width, and the FILL_BOTH bulletin
        // group takes the remaining space.
        group.setLayoutData(new GridData(GridData.FILL_VERTICAL));
        
        Group bulletinGroup = new Group(container, SWT.NONE);
        bulletinGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
        GridLayout bulletinGridLayout = new GridLayout(1, false);
        bulletinGroup.setLayout(bulletinGridLayout);
        
        //  sub group
        Composite topcompo = new Composite(group,SWT.NONE);
        GridData gd2_1 = new GridData(GridData.FILL_BOTH);
        topcompo.setLayoutData(gd2_1);
        FillLayout fillLayout2 = new FillLayout();
        topcompo.setLayout(fillLayout2);
       
        Composite bottomcompo = new Composite(group, SWT.NONE);
        // This layout is only set on bottomcompo after the table has been built.
        GridLayout gridLayout2 = new GridLayout(1, false);
        
        Group customConfigGroup = new Group(bulletinGroup,SWT.NONE);
        customConfigGroup.setLayout(new GridLayout(2, false));
        customConfigGroup.setText("Measurement configuration");
        customConfigGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
        //sub group with scrollbars for text output

        Group  statusTextGroup = new Group(bulletinGroup,SWT.NONE);
        statusTextGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
        statusTextGroup.setLayout(new FillLayout());
        statusTextGroup.setText("Status text");

        // Status text area

        FontRegistry registry = new FontRegistry(container.getDisplay());
        registry.put("monospace", new FontData[] {new FontData("Courier New", 10, SWT.NORMAL)});
        statusText = new StyledText(statusTextGroup, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        // Binds Ctrl+A to select all text in the read-only status area.
        statusText.setKeyBinding(SWT.CTRL | 'a', ST.SELECT_ALL);
        statusText.setTabs(8);
        statusText.setFont(registry.get("monospace"));
        statusText.setLayout(new FillLayout());

        // topcompo uses a FillLayout, so the table fills the upper part of the left group.
        nodeTable = new TableViewer(topcompo, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL);
        nodeTable.getTable().setHeaderVisible(true);
        nodeTable.getTable().setLinesVisible(true);
        // The column order here fixes the cell order in refreshTable: Real Range shows realRange,
        // Avg. Range shows meanRange and Packets shows packetCount.
        TableColumn column = new TableColumn(nodeTable.getTable(), SWT.NONE);
        column.setText("Node ID");
        column.pack();
        TableColumn column2 = new TableColumn(nodeTable.getTable(), SWT.NONE);
        column2.setText("Type");
        column2.pack();
        // Overrides the packed width of the Type column with a fixed 75 pixels.
        nodeTable.getTable().getColumn(1).setWidth(75);

        TableColumn column3 = new TableColumn(nodeTable.getTable(), SWT.NONE);
        column3.setText("MacAddress");
        column3.pack();
        TableColumn column4 = new TableColumn(nodeTable.getTable(), SWT.NONE);
        column4.setText("Real Range");
        column4.pack();
        TableColumn column5 = new TableColumn(nodeTable.getTable(), SWT.NONE);
        column5.setText("Avg. Range");
        column5.pack();
        TableColumn column6 = new TableColumn(nodeTable.getTable(), SWT.NONE);
        column6.setText("Packets");
        column6.pack();
        TableColumn column7 = new TableColumn(nodeTable.getTable(), SWT.NONE);
        column7.setText("Status");
        column7.pack();
        TableColumn column8 = new TableColumn(nodeTable.getTable(), SWT.NONE);
        column8.setText("Saved");
        column8.pack();
        
        // add tool buttons, range setup
        bottomcompo.setLayout(gridLayout2);
        bottomcompo.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
 
        addNodeButton = new Button(bottomcompo, SWT.PUSH);
        addNodeButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        addNodeButton.setEnabled(true);
        addNodeButton.setText("Add new Node");
        
        deleteNodeButton = new Button(bottomcompo, SWT.PUSH);
        deleteNodeButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        deleteNodeButton.setEnabled(true);
        deleteNodeButton.setText("Delete Node");
        
        editNodeButton = new Button(bottomcompo, SWT.PUSH);
        editNodeButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        editNodeButton.setEnabled(true);
        editNodeButton.setText("Edit Node");
        
        // Each slider step stands for 100 packets, so the range 0..50 covers 0 to 5000 packets,
        // and a page step of 5 moves 500 packets.
        packetScale = new Scale (bottomcompo, SWT.HORIZONTAL | SWT.CENTER | 3);
        packetScale.setMaximum (50);
        packetScale.setMinimum (0);
        packetScale.setPageIncrement (5);
        packetScale.setSelection(10);
        packetLabel = new Label(bottomcompo, SWT.TOP);
        // Shows the target in packets; the default position 10 shows "Packets to receive: 1000".
        packetLabel.setText("Packets to receive: "+String.valueOf(packetScale.getSelection()*100));
        packetTarget = packetScale.getSelection()*100;
        packetScale.addListener(SWT.Selection,new PacketsSliderListener(this));
        
        timeScale = new Scale (bottomcompo, SWT.HORIZONTAL);
        timeScale.setMaximum (10);
        timeScale.setMinimum (0);
        timeScale.setPageIncrement (1);
        timeScale.setSelection(0);
        // The default position 0 gives a duration of 0 seconds.
        durationSeconds=timeScale.getSelection()*30;
        timeLabel = new Label(bottomcompo, SWT.TOP);
        // Shows minutes:seconds without zero padding: position 3 is 90 s and reads "1:30",
        // position 2 is 60 s and reads "1:0", and the default reads "0:0".
        timeLabel.setText("Time: "+String.valueOf((timeScale.getSelection()*30/60)+":"+(timeScale.getSelection()*30%60)));
        timeScale.addListener(SWT.Selection,new TimeoutSliderListener(this));
        
        selectNodeButton = new Button(bottomcompo, SWT.PUSH);
        selectNodeButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        selectNodeButton.setEnabled(true);
        selectNodeButton.setText("Select Node");

        startRecordButton = new Button(bottomcompo, SWT.PUSH);
        startRecordButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Starts disabled; toggleRecording only changes its label, not whether it is enabled.
        startRecordButton.setEnabled(false);
        startRecordButton.setText("Start Record");
        
        resetNodeButton = new Button(bottomcompo, SWT.PUSH);
        resetNodeButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        resetNodeButton.setEnabled(true);
        resetNodeButton.setText("Reset Node");
        
        saveNodeButton = new Button(bottomcompo, SWT.PUSH);
        saveNodeButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        saveNodeButton.setEnabled(true);
        saveNodeButton.setText("Save node data");

        // A single NodeActionListener instance receives the selection events of all seven buttons.
        buttonListener = new NodeActionListener(this);
        addNodeButton.addListener(SWT.Selection, buttonListener);
        deleteNodeButton.addListener(SWT.Selection, buttonListener);
        editNodeButton.addListener(SWT.Selection, buttonListener);
        selectNodeButton.addListener(SWT.Selection, buttonListener);
        startRecordButton.addListener(SWT.Selection, buttonListener);
        saveNodeButton.addListener(SWT.Selection, buttonListener);
        resetNodeButton.addListener(SWT.Selection, buttonListener);

        projectNameLabel = new CLabel(customConfigGroup, SWT.NONE);
        projectNameLabel.setSize(300, -1);
        projectNameLabel.setAlignment(SWT.RIGHT);
        projectNameLabel.setText("Project name:");

        projectNameText = new Text(customConfigGroup, SWT.BORDER);
        projectNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        dateLabel = new CLabel(customConfigGroup, SWT.NONE);
        dateLabel.setSize(300, -1);
        dateLabel.setAlignment(SWT.RIGHT);
        dateLabel.setText("Date:");

        dateText = new Text(customConfigGroup, SWT.NONE);
        dateText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Read-only field, filled below with today's date as yyyy-MM-dd in the default time zone.
        dateText.setEditable(false);
        
        Date nowDate = new Date();
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
        sdfDate.setTimeZone(TimeZone.getDefault());
        dateText.setText(sdfDate.format(nowDate));

        descriptionLabel = new CLabel(customConfigGroup, SWT.NONE);
        descriptionLabel.setSize(300, -1);
        descriptionLabel.setAlignment(SWT.RIGHT);
        descriptionLabel.setText("Description:");

        descriptionText = new Text(customConfigGroup, SWT.BORDER);
        descriptionText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        projectFileLabel = new CLabel(customConfigGroup, SWT.NONE);
        projectFileLabel.setSize(300, -1);
        projectFileLabel.setAlignment(SWT.RIGHT);
        projectFileLabel.setText("Project file:");

        projectFileText = new Text(customConfigGroup, SWT.BORDER);
        projectFileText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        projectPathLabel = new CLabel(customConfigGroup, SWT.NONE);
        projectPathLabel.setSize(300, -1);
        projectPathLabel.setAlignment(SWT.RIGHT);
        projectPathLabel.setText("Project path:");

        projectPathText = new Text(customConfigGroup, SWT.BORDER);
        projectPathText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        fileNamesLabel = new CLabel(customConfigGroup, SWT.NONE);
        fileNamesLabel.setSize(300, -1);
        fileNamesLabel.setAlignment(SWT.RIGHT);
        fileNamesLabel.setText("File names:");

        fileNamesText = new Text(customConfigGroup, SWT.BORDER);
        fileNamesText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        log.debug("NanoRangeCheck init done");

        return new int[]{ 77 };
    }

    /**
     * Pairs table row i with nodeList.nodes element i, so the node vector must hold at least as
     * many entries as the table has rows. The rows themselves must already exist. Rows whose
     * comment is "selected" turn green, "Recording" turns them red and an empty comment turns them
     * white, matched case-insensitively. Any other comment keeps the previous background. The
     * Saved column reads "OK" when the node is enabled.
     */
    final void refreshTable() {

        Color red = nodeTable.getTable().getDisplay().getSystemColor(SWT.COLOR_RED);
        Color green = nodeTable.getTable().getDisplay().getSystemColor(SWT.COLOR_GREEN);
        Color white = nodeTable.getTable().getDisplay().getSystemColor(SWT.COLOR_WHITE);
        
        for (int i = 0; i < nodeTable.getTable().getItems().length; i++) {
            String saved = "";
            if (nodeList.nodes.get(i).enabled) {
                saved = "OK";
            } else {
                saved = "";
            }
            // toggleRecording writes "Selected" with a capital S, which still matches here because
            // the match is case-insensitive.
            if (nodeList.nodes.get(i).comment.equalsIgnoreCase("selected")) {
                nodeTable.getTable().getItem(i).setBackground(green);
            }
            if (nodeList.nodes.get(i).comment.equalsIgnoreCase("Recording")) {
                nodeTable.getTable().getItem(i).setBackground(red);
            }
            if (nodeList.nodes.get(i).comment.equalsIgnoreCase("")) {
                nodeTable.getTable().getItem(i).setBackground(white);
            }
            
            // realRange, meanRange and packetCount are printed through toString(), so none of them may be
            // null.
            nodeTable.getTable().getItem(i).setText(new String[] { 
                    nodeList.nodes.get(i).name, 
                    nodeList.nodes.get(i).description,
                    nodeList.nodes.get(i).formatMacAddress(),
                    nodeList.nodes.get(i).realRange.toString(),
                    nodeList.nodes.get(i).meanRange.toString(),
                    nodeList.nodes.get(i).packetCount.toString(),
                    nodeList.nodes.get(i).comment,
                    saved });

        }
    }

    @Override
    public void shutdown() {
        if (container != null) {
            container.dispose();
        }
        container = null;
    }

    @Override
    public void receivePacket(MessagePacket pkt) {
    	// Expected layout: source address read from offset 0, destination address from offset 8,
    	// and a float range from offset 16 up to the 20-byte end.
    	int PACKET_LENGTH = 20;
    	byte[] raw = pkt.getContent();
    	switch (state) {
        // While waiting, every incoming packet only clears the running totals.
        case Waiting:
        	packetCount=0;
        	rangeSum=0d;
            break;
        case Recording:
        	// The target is checked before counting. With a target of 1000, packets 1 to 1000 are
        	// counted and packet 1001 triggers the disconnect task and is dropped. The state is
        	// not changed here.
        	if (packetCount>=packetTarget) {
            	// syncExec blocks the receiving thread until the task has run on the display
            	// thread.
            	container.getDisplay().syncExec(new SerialDisconnectTask(this));
        		return;
        	}
        	if (raw==null || raw.length!=PACKET_LENGTH) {
        		log.warn("Skipping packet. Expected packet length is "+ PACKET_LENGTH +
        				", but it is: " + (raw==null ? -1 : raw.length));
        		return;
        	}
        	MacAddress srcMac = new MacAddress(raw, 0);
        	MacAddress dstMac = new MacAddress(raw, 8);
        	double range = Tools.restoreFloat(raw, 16);
        	String line = "Range = "+String.format(Locale.US, "%.2f", range)+" meter from src["+srcMac+"] -> dst["+dstMac+"]";
        	host.getSerialMonitorPlugin().writeLine(line);
        	// The record is built and stored even for a negative range, which is then left out of
        	// the count and the mean.
        	TruckRecord record = new TruckRecord(dstMac, srcMac, currentNode.name, "unknown", currentNode.realRange, range);
        	// Only non-negative ranges count. For ranges 2.0, -1.0 and 4.0, packetCount becomes 2,
        	// rangeSum 6.0 and meanRange 3.0.
        	if (range>=0) {
        		packetCount++;
        		rangeSum+=range;
        	}
        	currentNode.packetCount=packetCount;
        	// The Avg. Range column reads meanRange, the running mean.
        	currentNode.meanRange=packetCount==0 ? 0 : rangeSum/packetCount;
        	currentNode.entries.add(record);
        	log.debug(line);
        	// Runs after every accepted packet, including those with negative ranges, and blocks
        	// until the display thread has run it.
        	container.getDisplay().syncExec(new SerialConnectTask(this));
        	break;
        default:
            break;
    	}
    }

    /**
     * Acts on the first node whose comment is "selected" or "Recording". Waiting to Recording
     * marks that node Recording, clears its saved flag, disables the reset, save and select
     * buttons, and zeroes the totals. Recording to Waiting marks the node "Selected" again and
     * re-enables those buttons. currentNode is not assigned here, so it must already refer to the
     * node before recording starts.
     */
    public final void toggleRecording() {
        int pos = -1;
        // The first match wins, so when several nodes are marked the one with the lowest index is
        // used.
        for (int i = 0; i < nodeList.nodes.size(); i++) {
            if (nodeList.nodes.elementAt(i).comment.equalsIgnoreCase("selected")
                    || nodeList.nodes.elementAt(i).comment.equalsIgnoreCase("Recording")) {
                pos = i;
                break;
            }
        }
        // With no marked node, the method only logs: the state stays the same and the table is not
        // refreshed.
        if (pos == -1) {
            log.debug("No Node selected");
        }
        if (pos >= 0) {
            switch (state) {
            case Waiting:
                nodeList.nodes.elementAt(pos).comment = "Recording";
                nodeList.nodes.elementAt(pos).enabled = false;
                resetNodeButton.setEnabled(false);
                saveNodeButton.setEnabled(false);
                selectNodeButton.setEnabled(false);
                startRecordButton.setText("Stop Recording");
                this.state = State.Recording;
                
                // Zeroing here makes the mean cover only this recording run.
                packetCount=0;
                rangeSum=0d;
                break;
            case Recording:
            	System.out.println("Recording...."+packetCount);
                startRecordButton.setText("Start Record");
                this.state = State.Waiting;
                resetNodeButton.setEnabled(true);
                saveNodeButton.setEnabled(true);
                selectNodeButton.setEnabled(true);
                nodeList.nodes.elementAt(pos).comment = "Selected";
                // The node stays unsaved after recording, so its Saved column stays blank until it
                // is saved.
                nodeList.nodes.elementAt(pos).enabled = false;
                break;
            case None:
                log.debug("No Node selected");
                break;
            default:
                break;
            }
            // Redraws the row colours and the Status column after either transition.
            this.refreshTable();
        }
    }

    /**
     * Recording state of the range check.
     */
    public enum State {
        None, Waiting, Recording
    }
}
