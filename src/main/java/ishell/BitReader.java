package ishell;

import java.io.ByteArrayInputStream;

/**
 * A class to simplify the reading of bitstreams from an encoded data buffer. Reads the bits of
 * each byte most significant bit first.
 * 
 */
public final class BitReader {

    private ByteArrayInputStream stream;
    private int current;
    private int bitPos;

    public BitReader(byte[] data) {
        stream = new ByteArrayInputStream(data);
        current = stream.read();
        bitPos = 0;
    }

    // Read 'count' number of bits from the stream.
    public final long readBits(int count) {
        long ret = 0;
        int readCount = 0;
        do {
            int count2Read = 8 - bitPos;
            if (readCount + count2Read > count) { // enough in this byte
												  // for all ?
                count2Read = count - readCount;
            }
            ret <<= count2Read;
            ret |= (((current >> (8 - bitPos - count2Read)) & ((1 << count2Read) - 1)));
            readCount += count2Read;
            bitPos += count2Read;
            if (bitPos == 8) {
				current = stream.read();
				bitPos = 0;
			}
        } while (readCount < count);

        return ret;
    }
}
