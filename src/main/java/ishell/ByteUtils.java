package ishell;

import java.nio.ByteBuffer;

public final class ByteUtils {
	/**
	* Make byte array from integer value (32 bit), least significant byte first
	* @param value a 32 bit integer
	* @return byte array
	*/
	public static byte[] toBytes(int value){
	    // ByteBuffer writes big-endian, so the loop reverses the bytes: 0x01020304 becomes {0x04,
	    // 0x03, 0x02, 0x01}.
	    byte[] result = ByteBuffer.allocate(4).putInt(value).array();

	    byte[] revertedResult = new byte[result.length];

	    for(int i = 0; i< revertedResult.length; i++){
	        revertedResult[i] =  result[result.length-1-i];
	    }
	    return revertedResult;
	}
	/**
	* Make byte array from 7 bytes (1 byte function code, 4 byte integer, 2 byte integer value)
	* @param value a 32 bit integer
	* @param value1 a 16 bit integer
	* @return byte array
	*/
	public static byte[] buildFrame(int value, int value1){
	    byte[] result = new byte[1+4+2];
	    result[0]=0x0b;  /* function code */
	    System.arraycopy(toBytes(value), 0, result, 1 , 4);
	    // Only the two low bytes of value1 are copied, least significant first. For example,
	    // buildFrame(1, 2) gives {0x0b, 0x01, 0x00, 0x00, 0x00, 0x02, 0x00}.
	    System.arraycopy(toBytes(value1), 0, result, 5 , 2);
	    return result; 
	}
	/**
	 * Simple xor checksum calculation over the first len bytes of the buffer;
	 * nOffset is not used
	 * @param buffer a byte array
	 * @param nOffset
	 * @param len number of bytes from the start of the buffer
	 * @return the xor of those bytes
	 */
	public static byte xorChecksum(byte[] buffer, int nOffset, int len)
	{
	    // Starts at index 0, so len must not exceed buffer.length. A len of 0 or less returns 0.
	    int index = 0;
	    byte nCheckSum = 0;

	    while(index < len)
	    {
	       nCheckSum ^= buffer[index++];
	    }
	    return nCheckSum;
	  }
	    
}
