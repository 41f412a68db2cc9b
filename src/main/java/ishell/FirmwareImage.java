/*
 * Reads the whole firmware file into memory once, in the constructor, and keeps its path for
 * toString; @SneakyThrows rethrows a read's IOException unchecked.
 */
package ishell;

import java.nio.file.Files;
import java.nio.file.Paths;

import lombok.SneakyThrows;

/**
 * The bytes of a firmware .bin file.
 */
public class FirmwareImage {

	private final String path;

	private final byte[] bytes;

	@SneakyThrows
	public FirmwareImage(String path) {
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
