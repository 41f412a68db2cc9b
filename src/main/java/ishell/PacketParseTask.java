package ishell;

import ishell.device.MessagePacket;

/**
 * A Task for parsing MessagePacket instances and converting them into the GraphPlotPlugin
 */
public final class PacketParseTask implements Runnable {
  
  private GraphPlotPlugin owner;
  private MessagePacket packet = null;
  
  /**
   * Initializes a new instance of the PacketParseTask
   * @param owner Owning instance
   * @param packet Packet reference
   */
  PacketParseTask(GraphPlotPlugin owner, MessagePacket packet) {
    this.owner = owner;
    this.packet = packet;
  }
  
  @Override
  public void run() {
    DataPacketParser parser = null;
    // Any Throwable, including index errors from short packets, drops the packet silently.
    try {
      parser = new DataPacketParser();
      parser.parse(this.packet);
      // Only fully parsed packets reach the curve set.
      owner.curveSet.addBatch(parser);
    } catch (Throwable t) {
      // Packets that cannot be parsed are ignored
    }
  }
}
