/*
 * Packs a FabricMessage into bits and unpacks a NodeRecord, both behind an 8-bit leading byte, a
 * 24-bit magic value and a 3-bit type code. All work goes through the static bitWriter and
 * bitReader, so writeField needs encode to have set bitWriter first.
 */
package ishell;

public final class FabricMessageCodec {

  /**
   * The 3-bit data type code after the magic value: 3 for a NodeRecord a node sends, 4 for a
   * FabricMessage the program sends.
   */
  public enum DataTypeCode {
    /**
     * Ordinals serve as the wire codes, so the order of these constants must not change.
     */
    UNKNOWN, RESERVED_1, RESERVED_2, NODE_RECORD, FABRIC_MESSAGE
  }

  public static BitWriter bitWriter;
  public static BitReader bitReader;

  public static byte[] encode(FabricMessage message) {
    // Header: leading byte, magic value and 3-bit data type code
    bitWriter = new BitWriter();
    bitWriter.writeBits(0x6, 8);
    bitWriter.writeBits(0x464234, 24);
    bitWriter.writeBits(0x4, 3);

    writeField(message.header, 8, 0);
    writeField(message.sequence, 11, 0);
    writeField(message.length, 7, 0);
    writeField(message.flags, 8, 0);
    writeField(message.priority, 8, 0);
    writeField(message.timestamp, 32, 0);

    for (int i = 0; i < 64; i++) {
      // Subtracting the -128 offset adds 128, so a payload value of -128 is written as 0 and 127
      // as 255.
      writeField(message.payload.buffer[i], 8, -128);
    }

    bitWriter.flush();
    return bitWriter.out.toByteArray();
  }

  public static NodeRecord decode(byte[] record, BitReader reader) {
    bitReader = null;
    bitReader = new BitReader(record);
    bitReader.readBits(8);
    bitReader.readBits(24);
    NodeRecord nodeRecord = new NodeRecord();
    // The header is skipped without checking the magic value or the type code; the NodeRecord
    // fields then follow in a different order from the fields encode writes.
    bitReader.readBits(3);
    nodeRecord.timestamp = bitReader.readBits(32);
   nodeRecord.flags = (short) bitReader.readBits(8);
    nodeRecord.count = (short) bitReader.readBits(11);
    nodeRecord.metrics.length = (byte) bitReader.readBits(7);
    // The 7-bit length allows 0 to 127 metric values of 8 bits each.
    for (int i = 0; i < nodeRecord.metrics.length; i++) {
      nodeRecord.metrics.buffer[i] = (short) bitReader.readBits(8);
    }
    return nodeRecord;
  }

  public static void writeField(long v, int bits, long offset) {
    bitWriter.writeBits(v  - offset, bits);
  }

  public static FabricMessageCodec.DataTypeCode readDataTypeCode(byte[] record) {
    bitReader = new BitReader(record);
    FabricMessageCodec.DataTypeCode dataTypeCode = FabricMessageCodec.DataTypeCode.UNKNOWN;
    bitReader.readBits(8);
    if ((int) bitReader.readBits(24) == 0x464234) {
      // Three bits give 0 to 7 but only five constants exist, so a code of 5 to 7 makes this
      // indexing throw ArrayIndexOutOfBoundsException.
      dataTypeCode = FabricMessageCodec.DataTypeCode.values()[(int) bitReader.readBits(3)];
    }
    return dataTypeCode;
  }

}
