/*
 * Worker thread that handles one received serial packet for the range-check plugin, switching on
 * the first content byte as the packet type. Most types are only logged, and type 44 marks the
 * plugin started once. Type 55 carries a run of fixed-layout records. Each is decoded into
 * address, sequence number, link quality, transmit power and channel, matched to a listed node by
 * address, and recorded to the loaded node's sheet writer with the source node's distance from the
 * loaded node.
 */
package ishell;

import ishell.plugins.seraerial.SerAerialPacket;

public final class PacketHandlerThread extends Thread
{
  private SerAerialPacket packet = null;
  private RangeCheckPlugin serial;

	PacketHandlerThread(RangeCheckPlugin pSerial,SerAerialPacket pPacket)
	{
	  super();
	  serial = pSerial;
	  packet = pPacket;
	}
 

	
	
	public final void run()
	{
	  int nodeIndex = 0;
	  boolean found = false;
	  byte[] content = packet.getContent();
	  int len = packet.getLen();
	  int src = packet.getSrc();

 
    // content[0] is a signed byte, so a type code above 127 would read as negative; every case
    // handled here is below that.
    int typ = Integer.valueOf(content[0]);
  

    int messageNr = 0;
    int  srcAdrint = 0, rssi = 0, tPower = 0, seqNr = 0, channel = 0;
    byte[] srcAdr = new byte[4];


		serial.log("Handling Packet:" + typ);

		String command = Integer.toString(typ);
		switch (typ)
		{ 

  		case 11:
  			serial.log("Packet with " + command + " received" + src);
  			break;

  		case 22: // testconfirmation from RFM
  			serial.log("Packet with " + command + " received" + src);
  			break;

  		case 33: // nothing to do here
  			break;

  		case 44: //reset by RFM
  			if (!serial.started)
  			{
  			  serial.log("Packet with " + command + " received from" + src);
  			  serial.markStarted();
  			}
  		  break;

  		case 45: // acknowledge about received data from RFM
  		  serial.log("CC_DatenNachricht erhalten");
  		  break;

  		case 55: //data from RFM
  		  serial.log("Packet with data received from " + src);
  		  RangeCheckPlugin.logger.debug("Typ 55, len = " + len);
  		  RangeCheckPlugin.logger.debug("length(content) = " + content.length);
  		  
  		  for (int i = 0; i < content.length; i++)
  		  {
  		    RangeCheckPlugin.logger.debug(" " + content[i]);
  		  }
  		  
  		  int j = 1;
  		  Byte b0 = Byte.parseByte("0");
  		  int structLength = 0;
  		  if (content.length > 1)
  		  {
  		    structLength = content[1];
  		  }
  		  RangeCheckPlugin.logger.debug("structlength = " + structLength);
  		  int dataEnd = Math.min(len, content.length);
  		  // Records start at index 1 and repeat every structLength bytes, taken from content[1].
  		  // Each record reads offsets j+1 to j+7, and the guard j < dataEnd-7 keeps these inside
  		  // both len and the array; a structLength of 0 or less skips decoding.
  		  while ((structLength > 0) && (j < (dataEnd - 7)))
  		  {
  		    RangeCheckPlugin.logger.debug("j= " + j);
  		    srcAdr[3] = b0;
  		    srcAdr[2] = b0;
  		    // The address bytes at j+1 and j+2 go into elements 0 and 1, with elements 2 and 3
  		    // zeroed, before bytesToInt combines them.
  		    srcAdr[1] = content[j+2];
  		    srcAdr[0] = content[j+1];
  		    srcAdrint = RangeCheckPlugin.bytesToInt(srcAdr);
  		    RangeCheckPlugin.logger.debug("srcAdr = " + srcAdrint);
  		  
  		    srcAdr[3] = b0;
  		    srcAdr[2] = b0;
  		    srcAdr[1] = content[j+4];
  		    srcAdr[0] = content[j+3];
  		    seqNr = RangeCheckPlugin.bytesToInt(srcAdr);
  		    RangeCheckPlugin.logger.debug("seqNo = " + seqNr);

  		    rssi = Integer.valueOf(content[j+5]);
  		    // Masking with 0xff reads link quality as unsigned, so byte -56 becomes 200; tPower
  		    // and channel stay signed.
  		    rssi = rssi & 0xff;
  		    RangeCheckPlugin.logger.debug("lqi = " + rssi);

  		    tPower = Integer.valueOf(content[j+6]);
  		    RangeCheckPlugin.logger.debug("tPower = " + tPower);

  		    channel = Integer.valueOf(content[j+7]);
  		    RangeCheckPlugin.logger.debug("channel = " + channel);
  		    
  		    j = j +  structLength;
  		    
  		    for (int i = 0; i < serial.nodeList.nodes.size(); i++)
  		    {
  		      if (serial.nodeList.getNode(i).address == srcAdrint)
  		      {
  		        nodeIndex = i;
  		        found = true;
  		        break;
  		      }
  		    }

  		    // get distance and write data into xls - be sure the packet is a data packet from a listed node
  		    if ((found) && (seqNr != 65535))
  		    {
  		      int srcNodeId  = serial.nodeList.getNode(nodeIndex).id;
  		      int srcNodeAntenna  = serial.nodeList.getNode(nodeIndex).antennaType;
  		      RangeCheckNode srcNode =  serial.nodeList.getNode(nodeIndex);
  		      RangeCheckNode currentNode = serial.nodeActions.getCurrentNode();

  		      // Euclidean distance: with dx=3, dy=4 and dz=12 the planar part is 5 and the result
  		      // is sqrt(144+25)=13.
  		      int dx = srcNode.x - currentNode.x;
  		      int dy = srcNode.y - currentNode.y;
  		      int dz = srcNode.z - currentNode.z;
  		      double distance = 0;
  		      distance = (dx * dx) + (dy * dy);
  		      distance = Math.sqrt(distance);
  		      distance = Math.sqrt((dz * dz) + distance * distance);
  		      if (distance < 0)
  		      {
  		        distance = -distance;
  		      }

  		      RangeCheckNode currentNode0 = serial.nodeActions.getCurrentNode();
  		      PacketSheetWriter activeWriter = currentNode0.writer;
  		      NodeStore.recordPacket(srcNodeId, distance, srcNodeAntenna, srcAdrint,
  		          rssi, tPower, seqNr, activeWriter,channel);
  		    }
  		    else
  		    {
  		      serial.log("packet " + messageNr + " is not a complete data packet.");
  		    }

  		    // Reset for each record so that a match from an earlier record does not carry over;
  		    // messageNr counts records for the log message.
  		    found = false;
  		    messageNr++;

  		  }
  		  break;

  		case 66: //message from RFM for erased flash
  		  serial.log("Packet with " + command + " received" + src);
  		  break;

  		case 77: //end of data
  		  serial.log("********* End of Data *********");
  		  break;
  		  
  		default:
  		{
  			
	    }
		}  
   }

}
