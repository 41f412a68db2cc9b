package ishell;

import ishell.device.MessagePacket;

import java.util.LinkedList;

/**
 * Parser of the data packets.
 * The packet structure is shown below (multi-byte values are big endian):
 * <ul>
 * <li>bytes 0-1: source ID</li>
 * <li>bytes 2-3: sequence number</li>
 * <li>bytes 4-7: timestamp, scaled by 1000</li>
 * <li>bytes 8-9: signed value added to the scaled timestamp</li>
 * <li>byte 10: matrix rows</li>
 * <li>byte 11: matrix columns</li>
 * <li>bytes 12...: rows * columns signed 16-bit values</li>
 * </ul>
 */
final class DataPacketParser {
  int sourceId;
  LinkedList values = new LinkedList();
  long timestamp;
  short sequence;
  short rowCount;
  short columnCount;

  /**
   * Parses MessagePacket content to the values in this class.
   * @param mp message packet
   */
  public final void parse(MessagePacket mp) {
    int i = 0;
    byte[] blob = mp.getContent();
    // sourceId goes through a short cast, so values from 0x8000 up are stored negative; for
    // example, bytes FF FF give -1.
    this.sourceId = (short) (((0xFF & blob[i++]) << 8) + (0xFF & blob[i++]));
    this.sequence = (short) (((0xFF & blob[i++]) << 8) + (0xFF & blob[i++]));
    long timestampMs = (0xFFL & blob[i++]) << 24;
    timestampMs += (0xFF & blob[i++]) << 16;
    timestampMs += (0xFF & blob[i++]) << 8;
    timestampMs += (0xFF & blob[i++]);
    timestampMs = timestampMs * 1000;
    // The scaled seconds plus a signed 16-bit offset. For example, 5 s with offset 0x0064 gives
    // 5100; with offset 0xFFFF (-1) it gives 4999.
    this.timestamp = timestampMs + (short) (((0xFF & blob[i++]) << 8) + (0xFF & blob[i++]));
    // The counts are unsigned bytes, 0 to 255.
    this.rowCount = (short) (0xFF & blob[i++]);
    this.columnCount = (short) (0xFF & blob[i++]);
    // The matrix ends at byte 12 + rows*columns*2; a 2x3 matrix fills bytes 12 to 23. New values
    // are appended after any left by an earlier call.
    for (; i < (this.rowCount * this.columnCount * 2) + 12; i += 2) {
      int number = (short) (((0xFF & blob[i]) << 8) + (0xFF & blob[i + 1]));
      values.addLast(new Float(number));
    }
  }
}
