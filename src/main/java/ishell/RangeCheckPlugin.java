/*
 * Runs a range-check tool as a SerAerial plugin. seraerialInit reads the node list from
 * nodelist.xml, creates one NodeActionHandler that receives every button press and node-list mouse
 * event, and builds a Swing panel hosted in an SWT tab through SWT_AWT. Incoming packets go to
 * PacketHandlerThread on the caller's thread. sendToNode wraps raw bytes into outgoing packets.
 * seraerialShutdown hides and disposes the frame, so it needs seraerialInit to have run first.
 */
package ishell;

import ishell.plugins.seraerial.SerAerialPacket;
import ishell.plugins.seraerial.SerAerialPlugin;
import ishell.util.Logging;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.log4j.Category;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public class RangeCheckPlugin extends SerAerialPlugin {
	
	static Category logger = Logging.get(RangeCheckPlugin.class);
	
	private Frame frame;
	RangeCheckNodeList nodeList;
	private NodeListXml nodeListFile;
	private NodeStore nodeStore;
	private JPanel centerPanel;
	
	NodeActionHandler nodeActions;
	LogPanel logPanel;
	
	boolean started=false;
	
	/**
	 * Little-endian split: 0x12345678 gives {0x78, 0x56, 0x34, 0x12}. Using >> or >>> makes no
	 * difference here because the byte cast keeps only the low 8 bits.
	 */
	public static byte[] intToBytes(int value) {
		byte[] bytes = new byte[4];
		bytes[3] = (byte) (value >> 24);
		bytes[2] = (byte) (value >>> 16);
		bytes[1] = (byte) (value >>> 8);
		bytes[0] = (byte) (value);

		return bytes;
	}

	/**
	 * Inverse of intToBytes, with bytes[3] as the most significant byte. The & 0xff masks stop
	 * sign extension, so byte -1 adds 0xff rather than 0xffffffff. The array must hold at least 4
	 * bytes.
	 */
	public static int bytesToInt(byte[] bytes) {
		int value = 0;
		value = (value | (bytes[3] & 0xff));
		value = (value << 8) | (bytes[2] & 0xff);
		value = (value << 8) | (bytes[1] & 0xff);
		value = (value << 8) | (bytes[0] & 0xff);
		return value;
	}
	
	/**
	 * The packet length is taken from the array, so the whole array is sent. The source address is
	 * always 0x707.
	 */
	public void sendToNode(byte[] data, int addr){
		SerAerialPacket pkt = new SerAerialPacket();
		pkt.setContent(data);
		pkt.setLen(data.length);
		pkt.setDest(addr);
		pkt.setSrc(0x707);
		seraerialTransmit(pkt);
	}

	@Override
	public void seraerialInit(){
		// The relative name resolves against the process working directory.
		nodeListFile = new NodeListXml ("nodelist.xml");
		nodeStore = new NodeStore();
		nodeList = nodeListFile.readNodes();
		nodeList.updateList();
		// With a prototype value, JList sizes every cell from this one string instead of measuring
		// each entry.
		nodeList.setPrototypeCellValue("ID:XXX - Date: XXXXXXXXXXX");
		nodeList.setVisibleRowCount(25);
		logPanel = new LogPanel(nodeList); 
		
		nodeActions = new NodeActionHandler(nodeList, nodeStore, nodeListFile, this, logPanel);
		
		getTabItem("RangeCheck");
		Composite container = getTabContainer(false);
		container.setLayout(new FillLayout());
		// SWT_AWT.new_Frame needs an SWT.EMBEDDED composite to host the AWT frame.
		Composite clientContainer = new Composite(container, SWT.EMBEDDED);
		clientContainer.setLayout(new FillLayout());
		frame = SWT_AWT.new_Frame(clientContainer);
		frame.setLayout(new BorderLayout());
		centerPanel = new JPanel();

		// build the measurement panel: parameters, buttons, node list and log
		logPanel.panel = new JPanel();
		// Grid plan: column 0 holds a spacer over rows 0–1. Column 1 has the parameters in row 0
		// and the test buttons in row 1. Column 2 has the node list in row 0 and the node buttons
		// in row 1. The status list (row 2) and the log (row 3) span all three columns.
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		logPanel.panel.setLayout(layout);

		// The field count must match the labels and tooltips set below, which use indices 0 to 13.
		logPanel.parameterTable = new FieldGrid(14);
		logPanel.parameterTable.setLabel(0, "NodeID");
		logPanel.parameterTable.setLabel(1, "NodeType");
		logPanel.parameterTable.setLabel(2, "NodeAddr");
		logPanel.parameterTable.setLabel(3, "X-Coord");
		logPanel.parameterTable.setLabel(4, "Y-Coord");
		logPanel.parameterTable.setLabel(5, "Z-Coord");
		logPanel.parameterTable.setLabel(6, "Transmitting Power-Min");
		logPanel.parameterTable.setLabel(7, "Transmitting Power-Max");
		logPanel.parameterTable.setLabel(8, "ID of next Node");
		logPanel.parameterTable.setLabel(9, "Type of Antenna");
		logPanel.parameterTable.setLabel(10, "ChannelHoppingMode");
		logPanel.parameterTable.setLabel(11, "Frequency");
		logPanel.parameterTable.setLabel(12, "Number of Packets");
		logPanel.parameterTable.setLabel(13, "Description");
		JPanel parameterPanel = logPanel.parameterTable.createPanel(400, 200);
		logPanel.parameterTable.setToolTip(0, "ID des Knoten");
		logPanel.parameterTable.setToolTip(1, "ChipTyp");
		logPanel.parameterTable.setToolTip(2, "Adresse(Mac) des Knotens (Dezimal)");
		logPanel.parameterTable.setToolTip(3, "X-Koordinate des Knoten");
		logPanel.parameterTable.setToolTip(4, "Y-Koordinate des Knoten");
		logPanel.parameterTable.setToolTip(5, "Z-Koordinate des Knotens");
		logPanel.parameterTable.setToolTip(6, "minimale Powerstufe");
		logPanel.parameterTable.setToolTip(7, "maximale Powerstufe");
		logPanel.parameterTable.setToolTip(8, "ID des nachfolgende Knotens");
		logPanel.parameterTable.setToolTip(9, "Antennentyp");
		logPanel.parameterTable.setToolTip(10, "ChannelHopping: 0 normal, 1 zeitgesteuert");
		logPanel.parameterTable.setToolTip(11, "Start-Channel");
		logPanel.parameterTable.setToolTip(12, "Anzahl der zu sendenen Pakete");
		logPanel.parameterTable.setToolTip(13, "Beschreibung der Messung (vor 'write File' ausf\u00fcllen)");
		constraints.fill = GridBagConstraints.BOTH;
		constraints.gridx = 1;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		layout.setConstraints(parameterPanel, constraints);
		logPanel.panel.add(parameterPanel);

		// All six test buttons share nodeActions as their listener.
		logPanel.testButtons = new OutputSink(6);
		logPanel.testButtons.setButton(0, "config Node", nodeActions);
		logPanel.testButtons.setButton(1, "start Test", nodeActions);
		logPanel.testButtons.setButton(2, "get Data", nodeActions);
		logPanel.testButtons.setButton(3, "write File", nodeActions);
		logPanel.testButtons.setButton(4, "delete Flash", nodeActions);
		logPanel.testButtons.setButton(5, "Reset", nodeActions);
		JPanel testButtonPanel = logPanel.testButtons.createPanel(0);
		constraints.fill = GridBagConstraints.BOTH;
		constraints.gridx = 1;
		constraints.gridy = 1;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		layout.setConstraints(testButtonPanel, constraints);
		logPanel.panel.add(testButtonPanel);

		// The row count comes from the number of nodes held at this point, just after reading the
		// file.
		logPanel.statusPanel = new ListPanel(logPanel.nodeList.nodes.size());
		JPanel resultPanel = logPanel.statusPanel.createPanel();
		constraints.fill = GridBagConstraints.BOTH;
		constraints.gridx = 0;
		constraints.gridy = 2;
		constraints.gridwidth = 3;
		constraints.gridheight = 1;
		layout.setConstraints(resultPanel, constraints);
		logPanel.panel.add(resultPanel);

		logPanel.logArea = new JTextArea();
		logPanel.logArea.setLineWrap(true);
		logPanel.logArea.setWrapStyleWord(true);
		// The scroll pane, not the bare text area, is what gets laid out, so long logs scroll
		// inside the fixed 600x120 preferred size.
		logPanel.scrollPane = new JScrollPane(logPanel.logArea);
		logPanel.scrollPane.setPreferredSize(new Dimension(600, 120));
		constraints.fill = GridBagConstraints.BOTH;
		constraints.gridx = 0;
		constraints.gridy = 3;
		constraints.gridwidth = 3;
		constraints.gridheight = 1;
		layout.setConstraints(logPanel.scrollPane, constraints);
		logPanel.panel.add(logPanel.scrollPane);

		// The spacer is a 10x60 filler that keeps column 0 from collapsing beside the parameter
		// and button panels.
		JPanel spacer = new JPanel();
		spacer.setPreferredSize(new Dimension(10, 60));
		constraints.fill = GridBagConstraints.BOTH;
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 2;
		layout.setConstraints(spacer, constraints);
		logPanel.panel.add(spacer);

		constraints.fill = GridBagConstraints.BOTH;
		constraints.gridx = 2;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		// Clicks on the node list go to the same handler as the buttons.
		logPanel.nodeList.addMouseListener(nodeActions);
		layout.setConstraints(logPanel.nodeList, constraints);
		logPanel.panel.add(logPanel.nodeList);

		// These six node-management buttons also report to nodeActions.
		logPanel.nodeButtons = new OutputSink(6);
		logPanel.nodeButtons.setButton(0, "Load Node", nodeActions);
		logPanel.nodeButtons.setButton(1, "Save Node", nodeActions);
		logPanel.nodeButtons.setButton(2, "New Node", nodeActions);
		logPanel.nodeButtons.setButton(3, "Delete Node", nodeActions);
		logPanel.nodeButtons.setButton(4, "Add NodeAdr", nodeActions);
		logPanel.nodeButtons.setButton(5, "Nodelist", nodeActions);
		JPanel nodeButtonPanel = logPanel.nodeButtons.createPanel(1);
		constraints.fill = GridBagConstraints.BOTH;
		constraints.gridx = 2;
		constraints.gridy = 1;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		layout.setConstraints(nodeButtonPanel, constraints);
		logPanel.panel.add(nodeButtonPanel);

		centerPanel = logPanel.panel;
		// The assembled panel fills the embedded frame's center region.
		frame.add(centerPanel, BorderLayout.CENTER);
	}

	@Override
	public void seraerialHandlePacket(SerAerialPacket pkt){
		// run() is called directly instead of start(), so the packet is handled on the caller's
		// thread and finishes before this method returns.
		new PacketHandlerThread(this, pkt).run();
	}

	@Override
	public void seraerialHandleConfirm(SerAerialPacket pkt){
	}

  @Override
  public void seraerialShutdown() {
    // Hiding, then disposing, releases the embedded AWT frame when the plugin stops.
    frame.setVisible(false);
    frame.dispose();
  }

	@Override
	public String getDescription(){
		return "Measurement of the LQI in relation to the node position";
	}
	
  //display name
  @Override
  public String getName() {
    return "RangeCheck";
  }

	/**
	 * New messages go to the top of the log via prependLog.
	 */
	void log(String message) {
		logPanel.prependLog(message);
	}

	/**
	 * Always returns true after setting the flag.
	 */
	boolean markStarted() {
		started = true;
		return true;
	}
}
