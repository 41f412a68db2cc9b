/*
 * Writes one semicolon-separated line per TruckRecord of a DeviceRecord after a fixed header,
 * giving labels, MAC addresses in hex and both distances.
 */
package ishell;

import ishell.device.MacAddress;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

/**
 * Writes the distances between devices to a CSV file 
 */
public final class DistanceCsvWriter {

	/**
	 * Returns false when the file could not be written.
	 */
	public final boolean exportDistances(DeviceRecord receiverRecord, File file) {
		try {
			// An existing file is kept here, and FileWriter then truncates it.
			file.createNewFile();
			// An unreadable file gets no output, and the method returns false.
			if (file.canRead()) {
				FileWriter fw = new FileWriter(file);
				BufferedWriter bw;
				bw = new BufferedWriter(fw);
				bw.write("id_Source;Source;id_Destination;Destination;Real_Distance;Exp_Distance;");
				bw.newLine();
				bw.flush();
				for (TruckRecord r:(Vector<TruckRecord>) receiverRecord.entries){
					MacAddress senderID=r.sourceMac;
					MacAddress receiverID=r.destinationMac;
					bw.write(r.sourceLabel+
								";"+
								toHex(senderID.getMacBytes()) +
								";"+
								r.destinationLabel+
								";"+
								toHex(receiverID.getMacBytes())+ 
								";"+
								r.realDistance+
								";"+
								r.measuredDistance+
								";");
					bw.newLine();
					bw.flush();
					}
				bw.close();
				return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	private static String toHex(byte[] data) {
		StringBuffer ret = new StringBuffer();
		ret.append("0x");
		for (int i = 0; i < data.length; i++) {
			// The mask keeps negative bytes from printing as ffffff80 and up. Digits aren't
			// zero-padded, so the bytes 0x01 0xAB give 0x1ab.
			ret.append(Integer.toHexString(data[i] & 0xff));
		}
		return ret.toString();
	}
}
