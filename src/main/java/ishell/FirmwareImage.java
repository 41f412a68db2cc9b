package ishell;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The bytes of a firmware .bin file.
 */
public class FirmwareImage {

	private final String path;

	private final byte[] bytes;

	public FirmwareImage(String path) throws IOException {
		this.path = path;
		this.bytes = Files.readAllBytes(Paths.get(path));
	}

	public byte[] getBytes() {
		return bytes;
	}

	@Override
	public String toString() {
		return path + " (" + bytes.length + " bytes)";
	}
}
