package ishell.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps named fields onto a byte array, in the order they are added: Uint8 and Bool take one byte,
 * Uint16 two (big-endian). A mapping added with addMapping(ByteArrayMapper) puts its fields (a
 * message head, for example) in place. setup() lays the fields out and makes the array.
 */
public class ByteArrayMapper {

	/** Field types */
	public enum Type {
		Uint8(1), Uint16(2), Bool(1);

		/** Size in bytes */
		final int size;

		Type(int size) {
			this.size = size;
		}
	}

	/** A named field and its offset, set by setup() */
	private static final class Field {
		final Type type;
		final String name;
		int offset;

		Field(Type type, String name) {
			this.type = type;
			this.name = name;
		}
	}

	private final List<Field> fields = new ArrayList<Field>();

	private byte[] data = new byte[0];

	/** Adds the fields of another mapping, in their order */
	public void addMapping(ByteArrayMapper head) {
		for (Field f : head.fields) {
			addMapping(f.type, f.name);
		}
	}

	/** Adds a field after the ones already added */
	public void addMapping(Type type, String name) {
		fields.add(new Field(type, name));
	}

	/** Lays the fields out one after the other and makes a zeroed array of their size */
	public void setup() {
		int offset = 0;
		for (Field f : fields) {
			f.offset = offset;
			offset += f.type.size;
		}
		data = new byte[offset];
	}

	/** Value of a field; a Bool reads as 1 or 0 */
	public int get(String name) {
		Field f = field(name);
		switch (f.type) {
		case Uint16:
			return (data[f.offset] & 0xff) << 8 | data[f.offset + 1] & 0xff;
		case Bool:
			return data[f.offset] != 0 ? 1 : 0;
		default:
			return data[f.offset] & 0xff;
		}
	}

	/** Sets a field; the value is cut to the field's size, a Bool is stored as 1 or 0 */
	public void set(String name, int value) {
		Field f = field(name);
		switch (f.type) {
		case Uint16:
			data[f.offset] = (byte) (value >> 8);
			data[f.offset + 1] = (byte) value;
			break;
		case Bool:
			data[f.offset] = (byte) (value != 0 ? 1 : 0);
			break;
		default:
			data[f.offset] = (byte) value;
		}
	}

	/** Takes a copy of the bytes to read the fields from */
	public void setArray(byte[] array) {
		data = array.clone();
	}

	/** A copy of the mapped bytes */
	public byte[] getArray() {
		return data.clone();
	}

	/** The layout, for example "[type:Uint8@0, partner:Uint16@1] 3 bytes" */
	public String toDebugString() {
		StringBuilder s = new StringBuilder("[");
		int size = 0;
		for (Field f : fields) {
			if (size > 0) {
				s.append(", ");
			}
			s.append(f.name).append(':').append(f.type).append('@').append(f.offset);
			size = f.offset + f.type.size;
		}
		return s.append("] ").append(size).append(" bytes").toString();
	}

	private Field field(String name) {
		for (Field f : fields) {
			if (f.name.equals(name)) {
				return f;
			}
		}
		throw new IllegalArgumentException("No field " + name);
	}
}
