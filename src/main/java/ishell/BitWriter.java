package ishell;

import java.io.ByteArrayOutputStream;

/**
 * A class to simplify the writing of decoded bitstreams to a data buffer. Works by writing out the
 * bit pattern most significant bit first. This is done by buffering up the bits
 * and writing them out when they fill an entire byte.
 */
public final class BitWriter {

    public ByteArrayOutputStream out = new ByteArrayOutputStream();
    private int buffer = 0;
    private int bitCount = 0;

    public final void writeBits(long bits, int count) {
    	int writtenCount = 0;
        do {
            int count2write = 8 - bitCount; // count2write is the number of
											// bits available for writing in
											// the buffer
            if (writtenCount + count2write > count) {
				// enough room to write
				// all in one go with
				// space left over
				count2write = count - writtenCount;
			} 
            buffer <<= count2write; // put buffer up amount
            writtenCount += count2write; // increment count of bits written
            buffer |= bits >> (count - writtenCount); // added new bits into buffer
            bitCount += count2write; // increment count of bits
            if (bitCount == 8) {
				// buffer full, so save
				out.write(buffer);
				bitCount = 0;
				buffer = 0;
			}
        } while (writtenCount < count);
    }

    public final void flush() {
		if (bitCount != 0) {
			buffer <<= (8 - bitCount);
			out.write(buffer);
		}
	}
}
