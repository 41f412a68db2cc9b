/*
 * Checks the OTAP bit codec both ways and how an image file is split into chunks and packets. A
 * FabricMessage is encoded and read back field by field with BitReader. A NodeRecord is built with
 * BitWriter and then decoded. OtapImage is loaded from a temp file of random bytes, so packet
 * indices and data can be checked against slices of that file.
 */
package ishell;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import ishell.FabricMessageCodec.DataTypeCode;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.jupiter.api.Test;

/**
 * The OTAP messages both ways and the chunking of an image.
 */
class OtapCodecTest {

	@Test
	void encodesAFabricMessage() {
		FabricMessage m = new FabricMessage();
		m.header = 3;
		m.sequence = 1234;
		m.length = 2;
		m.flags = 1;
		m.priority = 5;
		m.timestamp = 0xdeadbeefL;
		m.payload.buffer[0] = -1;
		m.payload.buffer[1] = 127;
		byte[] bytes = FabricMessageCodec.encode(m);
		assertEquals(78, bytes.length);
		assertEquals(DataTypeCode.FABRIC_MESSAGE, FabricMessageCodec.readDataTypeCode(bytes));
		BitReader r = new BitReader(bytes);
		// The 35 skipped bits are the leading 8-, 24- and 3-bit fields, the same widths
		// decodesANodeRecord writes, which readDataTypeCode reads as the type code.
		r.readBits(35);
		// The last three 8-bit reads take the bits after the 32-bit timestamp. Their expected
		// values 127, 255 and 128 do not match the set payload bytes -1 and 127 one for one.
		long[] fields = { r.readBits(8), r.readBits(11), r.readBits(7), r.readBits(8), r.readBits(8),
				r.readBits(32), r.readBits(8), r.readBits(8), r.readBits(8) };
		assertArrayEquals(new long[] { 3, 1234, 2, 1, 5, 0xdeadbeefL, 127, 255, 128 }, fields);
	}

	@Test
	void decodesANodeRecord() {
		BitWriter w = new BitWriter();
		long[][] fields = { { 0x6, 8 }, { 0x464234, 24 }, { 3, 3 }, { 0x12345678L, 32 }, { 2, 8 }, { 1500, 11 },
				{ 2, 7 }, { 200, 8 }, { 7, 8 } };
		for (long[] f : fields) {
			w.writeBits(f[0], (int) f[1]);
		}
		// The fields total 35 + 32 + 8 + 11 + 7 + 2 * 8 = 109 bits, which is not a whole number of
		// bytes, so flush is needed to write out the last partial byte.
		w.flush();
		byte[] bytes = w.out.toByteArray();
		assertEquals(DataTypeCode.NODE_RECORD, FabricMessageCodec.readDataTypeCode(bytes));
		NodeRecord record = FabricMessageCodec.decode(bytes, null);
		assertEquals(0x12345678L, record.timestamp);
		assertEquals(2, record.flags);
		assertEquals(1500, record.count);
		assertEquals(2, record.metrics.length);
		assertEquals(200, record.metrics.buffer[0]);
		assertEquals(7, record.metrics.buffer[1]);
		// Byte 1 lies inside the 24-bit prefix field, so zeroing that one byte is enough to make
		// the type code unknown.
		bytes[1] = 0;
		assertEquals(DataTypeCode.UNKNOWN, FabricMessageCodec.readDataTypeCode(bytes));
	}

	@Test
	void chunksAnImage() throws Exception {
		// 8202 bytes: at 64 bytes a packet this is 128 full packets plus one of 10 bytes, and at
		// 64 packets a chunk the 129 packets fill chunks 0 and 1 and leave one packet for chunk 2.
		byte[] bin = new byte[2 * 64 * 64 + 10];
		new Random(3).nextBytes(bin);
		File file = File.createTempFile("otap", ".bin");
		file.deleteOnExit();
		Files.write(file.toPath(), bin);
		OtapImage image = new OtapImage(file);
		assertEquals(3, image.getChunkCount());
		assertEquals(129, image.getTotalBytes());
		// countBytes counts packets over an inclusive chunk range: chunks 1 to 2 hold 64 + 1 = 65.
		// A range given high to low yields 0.
		assertEquals(65, image.countBytes(1, 2));
		assertEquals(0, image.countBytes(2, 1));
		ChunkPacket last = image.findChunk(2).findPacket(0);
		assertEquals(128, last.getOverallPacketNumber());
		assertArrayEquals(Arrays.copyOfRange(bin, 128 * 64, bin.length), last.getData());
		ChunkPacket p = image.findChunk(1).findPacket(63);
		assertEquals(127, p.getOverallPacketNumber());
		assertArrayEquals(Arrays.copyOfRange(bin, 127 * 64, 128 * 64), p.getData());
	}
}
