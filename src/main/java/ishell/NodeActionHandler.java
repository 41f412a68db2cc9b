/*
 * AWT listener that drives the range-check node editor. Its button commands read and write a
 * parameter grid whose rows 0 to 12 hold node fields, keep the node list and its XML store in
 * step, link nodes into a chain through their next field, and send one-byte or ten-byte command
 * frames to nodes over the serial plugin. currentNode is shared state: loading a node by button or
 * list click sets it, New Node clears it, and several commands need it set first. The start Test
 * command walks the chain from the status panel's start node and gives each node its own sheet
 * writer before it triggers the first node.
 */
package ishell;

import ishell.util.Logging;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import org.apache.log4j.Category;

public class NodeActionHandler implements ActionListener,MouseListener
{
	  private static Category logger = Logging.get(NodeActionHandler.class); 
	  private LogPanel frame;
	  private RangeCheckNodeList nodeList;
	  private NodeListXml store;
	  private NodeStore sheetWriter;
	  /**
	   * Node being edited. When it is null, Save Node creates a new node instead of updating one;
	   * packet handling reads it through getCurrentNode.
	   */
	  private RangeCheckNode currentNode;
	  /**
	   * Set by Add NodeAdr and given to a node created by Save Node; New Node clears it.
	   */
	  private RangeCheckNode nextNode;
	  private RangeCheckPlugin serial;
	  /**
	   * Sequence number for spreadsheet file names, advanced only after write File has saved.
	   */
	  private int fileCounter;

	  public NodeActionHandler(RangeCheckNodeList nodeList, NodeStore s, NodeListXml storehandler,
	      RangeCheckPlugin serial, LogPanel frame)
	  {
	    this.nodeList = nodeList;
	    this.store = storehandler;
	    this.sheetWriter = s;
	    this.serial = serial;
	    this.frame = frame;
	    this.fileCounter = 0;
	  }

	  public final RangeCheckNode getCurrentNode()
	  {
	    return currentNode;
	  }

	  private void showMessage(String pMsg)
	  {
	    frame.prependLog(pMsg);
	  }

	  /**
	   * Parses cmd as a decimal byte, so it must lie in -128..127, and sends it as a one-byte
	   * frame; for example "66" sends the value 66.
	   */
	  private void sendByte(String cmd, int nodeAddress)
	  {    
	      byte[] buf;
	      Byte cmdb;
	      cmdb = Byte.parseByte(cmd);
	      buf = new byte[1];
	      buf[0] = cmdb;
	      serial.sendToNode(buf, nodeAddress);
	  }

	  /**
	   * Copies a node into grid rows 0 to 12; row 8 shows the next node's id, or -1 when the chain
	   * ends at this node.
	   */
	  private void fillFields(RangeCheckNode node)
	  {
	    FieldGrid grid = frame.parameterTable;   

	    //show other information
	    grid.setValue(0, Integer.toString(node.id));
	    grid.setValue(1, node.type);
	    grid.setValue(2, Integer.toString(node.address));
	    grid.setValue(3, Integer.toString(node.x));
	    grid.setValue(4, Integer.toString(node.y));
	    grid.setValue(5, Integer.toString(node.z));
	    grid.setValue(6, Integer.toString(node.minTransmittingPower));
	    grid.setValue(7, Integer.toString(node.maxTransmittingPower));
	    if (node.next != null)
	    {
	      grid.setValue(8, Integer.toString(node.next.id));
	    }
	    else
	    {
	      grid.setValue(8, "-1");
	    }
	    grid.setValue(9, Integer.toString(node.antennaType));
	    grid.setValue(10, Integer.toString(node.channelHoppingMode));
	    grid.setValue(11, Integer.toString(node.frequency));
	    grid.setValue(12, Integer.toString(node.packageNumber));
	  }

	  public void actionPerformed(ActionEvent e)
	  {
	    String cmd = e.getActionCommand();
	    RangeCheckNode tmpNode;
	    FieldGrid grid = frame.parameterTable;

	    // Commands that act on the loaded node stop here with an error when no node is loaded.
	    if (currentNode == null && (cmd == "Add NodeAdr" || cmd == "config Node" || cmd == "get Data" || cmd == "delete Flash"))
	    {
	      showMessage("**ERROR** - No node loaded");
	      return;
	    }
	    // Commands that need a list selection do nothing, without a message, when no entry is
	    // selected (index -1).
	    if (nodeList.getSelectedIndex() < 0 && (cmd == "Load Node" || cmd == "Delete Node" || cmd == "Add NodeAdr"))
	      return;

	    if (cmd == "Load Node")
	    {
	      RangeCheckNode node = nodeList.getNode(nodeList.getSelectedIndex());
	      currentNode = node;
	      fillFields(node);
	      showMessage("node with ID " + Integer.toString(node.id) + " loaded");
	    }

	    // With a loaded node this updates it in place from the grid; otherwise it builds a new
	    // node and appends it. In both cases the whole list is then written to the store.
	    if (cmd == "Save Node")
	    {
	      if (currentNode != null)
	      {
	        try
	        {
	          // A non-numeric cell throws NumberFormatException partway through, so fields parsed
	          // before it keep their new values and later ones keep the old.
	          currentNode.id = Integer.valueOf(grid.getValue(0));
	          currentNode.type = String.valueOf(grid.getValue(1));
	          currentNode.address = Integer.valueOf(grid.getValue(2));
	          currentNode.antennaType = Integer.valueOf(grid.getValue(9));
	          if (Integer.valueOf(grid.getValue(8)) == -1)
	          {
	            currentNode.next = null;
	          }
	          else
	          {
	            int id = Integer.valueOf(grid.getValue(8)); 
	            tmpNode = nodeList.findNodeById(id);
	            if (tmpNode != null)
	            {
	              currentNode.next = tmpNode;
	              frame.statusPanel.link(currentNode, tmpNode);
	            }
	            else
	            {
	              // An unknown next id puts the node's existing next id (or -1) back into the cell
	              // and leaves the link unchanged; the remaining fields are still saved.
	              id = -1;
	              if (currentNode.next != null)
	              {
	                id = currentNode.next.id;
	              }
	              grid.setValue(8, "" + id);
	              showMessage("**ERROR** - NextNodeID is wrong!");
	            }
	          }
	          currentNode.minTransmittingPower = Integer.valueOf(grid.getValue(6));
	          currentNode.maxTransmittingPower = Integer.valueOf(grid.getValue(7));
	          currentNode.channelHoppingMode = Integer.valueOf(grid.getValue(10));
	          currentNode.frequency = Integer.valueOf(grid.getValue(11));
	          currentNode.packageNumber = Integer.valueOf(grid.getValue(12));
	          currentNode.x = Integer.valueOf(grid.getValue(3));
	          currentNode.y = Integer.valueOf(grid.getValue(4));
	          currentNode.z = Integer.valueOf(grid.getValue(5));
	          if (!store.writeNodes(nodeList))
	            showMessage("**ERROR** - node list not written");
	          
	          showMessage("node with ID " + Integer.toString(currentNode.id) + " updated");
	        }
	        catch (NumberFormatException ne)
	        {
	          showMessage("**ERROR** - Wrong Input");
	        }
	      }
	      else
	      {
	        RangeCheckNode newNode = new RangeCheckNode();
	        try
	        {
	          newNode.id = Integer.valueOf(grid.getValue(0));
	          newNode.type = String.valueOf(grid.getValue(1));
	          newNode.address = Integer.valueOf(grid.getValue(2));
	          newNode.antennaType = Integer.valueOf(grid.getValue(9));
	          newNode.minTransmittingPower = Integer.valueOf(grid.getValue(6));
	          newNode.maxTransmittingPower = Integer.valueOf(grid.getValue(7));
	          newNode.channelHoppingMode = Integer.valueOf(grid.getValue(10));
	          newNode.frequency = Integer.valueOf(grid.getValue(11));
	          newNode.packageNumber = Integer.valueOf(grid.getValue(12));
	          newNode.x = Integer.valueOf(grid.getValue(3));
	          newNode.y = Integer.valueOf(grid.getValue(4));
	          newNode.z = Integer.valueOf(grid.getValue(5));
	          
	          // A next id typed for a new node is not used; the link comes only from nextNode,
	          // which Add NodeAdr sets.
	          if (Integer.valueOf(grid.getValue(8)) != -1)
	          {
	            showMessage("please enter NextNode later");
	          }
	          newNode.next = nextNode;

	          nodeList.addNode(newNode);
	          if (!store.writeNodes(nodeList))
	            showMessage("**ERROR** - node list not written");
	          showMessage("node  with ID " + Integer.toString(newNode.id) + " saved");
	        }
	        catch (NumberFormatException ne)
	        {
	          showMessage("**ERROR** - Wrong Input");
	        }
	      }
	    }

	    if (cmd == "New Node")
	    {
	      // Prefills defaults for a fresh node whose id is one above the list's highest; clearing
	      // currentNode makes the next Save Node create a node rather than update one.
	      grid.setValue(0, Integer.toString(nodeList.maxNodeId + 1));
	      grid.setValue(1, "JN5139");
	      grid.setValue(2, "0");
	      grid.setValue(3, "0");
	      grid.setValue(4, "0");
	      grid.setValue(5, "0");
	      grid.setValue(6, "0");
	      grid.setValue(7, "0");
	      grid.setValue(8, "-1");
	      grid.setValue(9, "0");
	      grid.setValue(10, "1");
	      grid.setValue(11, "11");
	      grid.setValue(12, "30");   
	      currentNode = null;
	      nextNode = null;
	    }
	    
	    if (cmd == "Delete Node")
	    {
	      int selectedIndex = nodeList.getSelectedIndex();
	      // nodes and labels are parallel vectors, so the same index is removed from both before
	      // the list view is refreshed.
	      nodeList.nodes.removeElementAt(selectedIndex);
	      nodeList.labels.removeElementAt(selectedIndex);
	      nodeList.updateList();
	      if (!store.writeNodes(nodeList))
	        showMessage("**ERROR** - node list not written");
	      showMessage("node deleted");
	    }
	    

	    if (cmd == "Add NodeAdr")
	    {
	      int selectedIndex = nodeList.getSelectedIndex();
	      tmpNode = nodeList.getNode(selectedIndex);
	      // A node cannot be its own successor; otherwise the status panel's canLink result
	      // decides whether the link is made and shown in row 8.
	      if (tmpNode.id != currentNode.id)
	      {
	    	  if (!frame.statusPanel.canLink(currentNode, tmpNode))
	        {
	          nextNode = tmpNode;
	          currentNode.next = tmpNode;
	          frame.statusPanel.link(currentNode,tmpNode);
	          grid.setValue(8, Integer.toString(nextNode.id));
	          showMessage("node with ID " + Integer.toString(currentNode.id)
	              + " has next Node " + Integer.toString(nextNode.id));
	        }
	        else
	        {
	          showMessage("***ERROR*** Wrong Sequence - Possible the same node twice");
	        }
	      }
	      else
	      {
	        showMessage("***ERROR*** Node = NextNode");
	      }
	    }

	    // Sends an erase command (66), then a ten-byte configuration frame: [0]=11, [1]=frequency,
	    // [2]=min power, [3..4]=next node address, [5..6]=package number, [7]=min power, [8]=max
	    // power, [9]=hopping mode.
	    if (cmd == "config Node")
	    {
	      byte[] buf;
	      Byte id, cmdb, lqimaxb, lqiminb, frequencyByte, hoppingModeByte;

	      RangeCheckNode node = currentNode;

	      try
	      {
	        node.minTransmittingPower = Integer.valueOf(grid.getValue(6));
	        node.maxTransmittingPower = Integer.valueOf(grid.getValue(7));
	        node.frequency = Integer.valueOf(grid.getValue(11));
	        node.packageNumber = Integer.valueOf(grid.getValue(12));

	        // Byte.parseByte rejects values outside -128..127, so a frequency of 200 is reported
	        // as wrong input and nothing is sent, while the node's int fields set above keep their
	        // new values.
	        cmdb = Byte.parseByte("11");
	        lqiminb = Byte.parseByte(grid.getValue(6));
	        lqimaxb = Byte.parseByte(grid.getValue(7));
	        frequencyByte = Byte.parseByte(grid.getValue(11));
	        hoppingModeByte = Byte.parseByte(grid.getValue(10));
	      }
	      catch (NumberFormatException ne)
	      {
	        showMessage("**ERROR** - Wrong Input");
	        return;
	      }
	      
	      //send Erasecmd for rom
	      sendByte("66", node.address);

	      buf = new byte[10];
	      buf[0] = cmdb;
	      buf[1] = frequencyByte;
	      buf[2] = lqiminb;
	      buf[9] = hoppingModeByte;

	      // A -1 in row 8 or a node with no successor makes this the last node, and address bytes
	      // 3 and 4 are zero.
	      if (grid.getValue(8).equals("-1") || node.next == null)
	      {
	        id = Byte.parseByte("0");
	        buf[3] = id;
	        buf[4] = id;
	        byte[] bytes = RangeCheckPlugin.intToBytes(node.packageNumber);
	        
	        // Element 1 of the converted array goes first and element 0 second; the address bytes
	        // in the other branch follow the same pattern.
	        buf[5] = bytes[1];
	        buf[6] = bytes[0];
	        buf[7] = lqiminb;
	        buf[8] = lqimaxb;
	        serial.sendToNode(buf, node.address);
	        showMessage("node with ID " + Integer.toString(node.id) + "("
	            + Integer.toString(node.address) + ") is last Node ");
	      }
	      else
	      {
	        byte[] bytes = RangeCheckPlugin.intToBytes(node.next.address);
	        buf[3] = bytes[1];
	        buf[4] = bytes[0];
	        bytes = RangeCheckPlugin.intToBytes(node.packageNumber);
	        buf[5] = bytes[1];
	        buf[6] = bytes[0];
	        buf[7] = lqiminb;         
	        buf[8] = lqimaxb;       
	        serial.sendToNode(buf, node.address);
	        showMessage("node with ID " + Integer.toString(node.id) + "("
	            + Integer.toString(node.address)
	            + ") has been configurated with NextNode-Address "
	            + Integer.toString(node.next.address));
	      }
	    }

	    if (cmd == "get Data")
	    {
	      RangeCheckNode node = currentNode;
	      // Asks the loaded node for its stored data with the one-byte command 33;
	      // PacketHandlerThread decodes type 55 packets as data.
	      sendByte("33", node.address);
	      showMessage("node with ID " + Integer.toString(node.id)
	          + " has been asked for data");
	    }
	    
	    if (cmd == "delete Flash")
	    {
	      RangeCheckNode node = currentNode;
	      // send Erasecmd for rom
	      sendByte("66", node.address);
	      showMessage("flash on node " + Integer.toString(node.id)
	          + " has been erased");
	    }

	    if (cmd == "write File")
	    {
	    	if ((frame != null) && (sheetWriter != null))
	      {
	        RangeCheckNode node = currentNode;

	        // Zero-pads the counter to three digits: 5 gives versuch005.xls, 42 gives
	        // versuch042.xls, and 123 gives versuch123.xls.
	        String number = "00" + fileCounter;
	        if ((fileCounter > 9) && (fileCounter <= 99))
	        {
	          number = "0" + fileCounter;
	        }
	        if (fileCounter > 99)
	        {
	          number = String.valueOf(fileCounter);
	        }

	        String filename = "versuch" + number + ".xls";
	        sheetWriter.setFileName(filename);

	        showMessage("the xls-filename is " + sheetWriter.getFileName());
	        
	        showMessage("TextOfField: " + grid.getValue(13));
	        
	        // Grid row 13 is a free-text label, written with the counter as a row before the
	        // overview sheet is built and the file is saved.
	        sheetWriter.getSheetWriter().writeRow(grid.getValue(13), "" + fileCounter, frame.statusPanel);

	        showMessage("Creating Overview-Sheet...");
	        logger.debug("Creating Overview");
	        sheetWriter.createOverview();
	        showMessage("Overview-Sheet created");

	        sheetWriter.save();
	        fileCounter++;
	        
	        showMessage("the xls-file for node with ID "
	            + Integer.toString(node.id) + " has been written");
	      }
	      else
	      {
	        showMessage("**ERROR** - Error while writing File - Try again");
	      }
	    }

	    // Prepares the store and gives each node in the chain, starting at the status panel's
	    // start node, a new sheet named after its id. It then sends command 22 to the start node
	    // only.
	    if (cmd == "start Test")
	    {
	    	if ((frame.statusPanel.startNode != null) && (sheetWriter != null))
	      {
	        RangeCheckNode startNode = frame.statusPanel.startNode;
	        byte[] buf = new byte[1];
	        buf[0] = Byte.parseByte("22");
	        sheetWriter.prepareTest();

	        // create a new sheet for each node of the sequence
	        RangeCheckNode node = frame.statusPanel.startNode;
	        // Sheets are created before the start command is sent, because incoming data packets
	        // are recorded through the loaded node's writer.
	        while (node != null)
	        {
	          node.writer = sheetWriter.addSheet("Node "
	              + Integer.toString(node.id));
	          node = node.next;
	        }
	        serial.sendToNode(buf, startNode.address);
	        showMessage("node with ID " + Integer.toString(startNode.id)
	            + " has been started");
	      }
	      else
	      {
	        showMessage("**ERROR** - Error when starting Test - No Sequence specified");
	      }
	    }
	    
	    // Unlinks every node in the list and clears the drawn links; the list and the store are
	    // not rewritten.
	    if ((cmd) == ("Reset"))
	    {
	      for (int i = 0; i < nodeList.nodes.size(); i++)
	      {
	    	RangeCheckNode node = nodeList.getNode(i);
	    	node.next = null;
	      }
	      frame.statusPanel.clearLinks();
	      showMessage("RESET");
	    }
	  }

	  /**
	   * Only clicks matter, so the other mouse events do nothing.
	   */
	  public void mousePressed(MouseEvent e)
	  {}

	  public void mouseReleased(MouseEvent e)
	  {}

	  public void mouseEntered(MouseEvent e)
	  {}

	  public void mouseExited(MouseEvent e)
	  {}

	  /**
	   * Clicking a list entry loads it the same way Load Node does; a click outside any entry
	   * (index below 0) is ignored.
	   */
	  public void mouseClicked(MouseEvent e)
	  {
	    int index = nodeList.locationToIndex(e.getPoint());
	    if (index < 0)
	      return;
	    RangeCheckNode node = nodeList.getNode(index);
	    currentNode = node;
	    fillFields(node);
	    showMessage("node with ID " + Integer.toString(node.id) + " loaded");
	  }
}
