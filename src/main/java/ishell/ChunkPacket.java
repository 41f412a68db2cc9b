/*
 * Holds its own copy of one packet's payload, with a group number derived from the packet number,
 * and orders packets by that group number.
 */
package ishell;

import ishell.util.Logging;

public class ChunkPacket implements Comparable {


  static {
    Logging.get(ChunkPacket.class);
  }

  private int chunkNumber = 0;
  private int overallPacketNumber = 0;
  private int index = 0;
  private byte[] data = null;

  ChunkPacket(int packetNumber, byte[] data, int pidNumber, int length) {
    // Integer division puts 64 consecutive packet numbers in one group: 128 / 64 and 130 / 64 both
    // give 2.
    overallPacketNumber = packetNumber / 64;
    this.data = new byte[length];
    // Only the first length bytes are copied; a length beyond data.length makes arraycopy throw
    // IndexOutOfBoundsException.
    System.arraycopy(data, 0, this.data, 0, length);
  }

  @Override
  public String toString() {
    String result = "Packet: chunkNumber " + chunkNumber +
      ", overallPacketNumber: " + overallPacketNumber +
      ", index " + index + ", ";
    result += (data != null ? data.length : 0) + " bytes";
    return result;
  }

  public final void setChunkNumber(int chunkNumber) {
    this.chunkNumber = chunkNumber;
  }

  public final byte[] getData() {
    return data;
  }

  public final int getIndex() {
    return index;
  }

  public final void setIndex(int index) {
    this.index = index;
  }

  public final int getOverallPacketNumber() {
    return overallPacketNumber;
  }

  @Override
  public int compareTo(Object o) {
    ChunkPacket cp = (ChunkPacket) o;
    if (cp == null) {
      return 1;
    } else if (cp == this) {
      return 0;
    } else {
      // Both group numbers were divided by 64, so this difference cannot overflow; 2 against 5
      // returns -3, which puts lower groups first.
      return this.overallPacketNumber - cp.overallPacketNumber;
    }
  }
}
