/*
 * The layout is a nested one-byte head followed by three fields. Offsets follow insertion order,
 * multi-byte values are big-endian and read unsigned, and a Bool stores 1 for any non-zero value.
 * set() keeps only the low bytes of a value, and unknown names or arrays too short for a field
 * throw.
 */
package ishell.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import ishell.util.ByteArrayMapper.Type;

import org.junit.jupiter.api.Test;

/**
 * Layout rules of ByteArrayMapper, on the truck plugin's base debug message.
 */
class ByteArrayMapperTest {

	ByteArrayMapper base() {
		ByteArrayMapper head = new ByteArrayMapper();
		head.addMapping(Type.Uint8, "type");
		ByteArrayMapper m = new ByteArrayMapper();
		m.addMapping(head);
		m.addMapping(Type.Uint16, "supply_voltage");
		m.addMapping(Type.Bool, "IO_0");
		m.addMapping(Type.Uint16, "partner");
		// setup() is called only after the last mapping has been added.
		m.setup();
		return m;
	}

	@Test
	void headFirstThenFieldsInOrderBigEndian() {
		ByteArrayMapper m = base();
		m.set("type", 102);
		m.set("supply_voltage", 0x1234);
		m.set("IO_0", 1);
		m.set("partner", 0xABCD);
		// The offsets are 0, 1, 3 and 4, because each Uint16 takes two bytes and the Bool one,
		// which makes 6 bytes in all.
		assertArrayEquals(new byte[] { 102, 0x12, 0x34, 1, (byte) 0xAB, (byte) 0xCD }, m.getArray());
		assertEquals("[type:Uint8@0, supply_voltage:Uint16@1, IO_0:Bool@3, partner:Uint16@4] 6 bytes",
				m.toDebugString());
	}

	@Test
	void receivedBytesReadUnsignedAndBoolAsOneOrZero() {
		ByteArrayMapper m = base();
		m.setArray(new byte[] { (byte) 0xFF, (byte) 0xFF, (byte) 0xFE, 7, 0, 0x21 });
		assertEquals(255, m.get("type"));
		assertEquals(0xFFFE, m.get("supply_voltage"));
		assertEquals(1, m.get("IO_0"));
		assertEquals(0x21, m.get("partner"));
	}

	@Test
	void setCutsValuesToTheFieldSize() {
		ByteArrayMapper m = base();
		m.set("type", 0x1FF);
		m.set("supply_voltage", 0x12345);
		m.set("IO_0", 5);
		// 0x1FF keeps 0xFF, 0x12345 keeps 0x2345, and 5 in a Bool becomes 1; partner was never
		// set, so its two bytes stay 0.
		assertArrayEquals(new byte[] { (byte) 0xFF, 0x23, 0x45, 1, 0, 0 }, m.getArray());
	}

	@Test
	void unknownNamesAndShortArraysThrow() {
		ByteArrayMapper m = base();
		assertThrows(IllegalArgumentException.class, () -> m.get("lock_state"));
		assertThrows(IllegalArgumentException.class, () -> m.set("lock_state", 1));
		m.setArray(new byte[] { 101, 0, 0 });
		// A 3-byte array covers type and supply_voltage but not partner, which sits at offsets 4
		// and 5.
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> m.get("partner"));
	}
}
