/*
 * Tests HexTool's conversion between bytes and upper-case hex: the plain and the spaced form, a
 * range whose length runs past the end of the array, and null printed as the text null. Parsing
 * accepts either case but rejects odd length, non-hex digits and null.
 */
package de.garvovio.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class HexToolTest {

	@Test
	void toHexAndFromHexAreInverse() {
		byte[] data = {0x00, 0x7F, (byte) 0x80, (byte) 0xFF, 0x0A};
		assertEquals("007F80FF0A", HexTool.toHex(data));
		assertEquals("00 7F 80 FF 0A", HexTool.toHex(data, true));
		// From offset 3 with length 10, only the two remaining bytes, 0xFF and 0x0A, are printed.
		assertEquals("FF0A", HexTool.toHex(data, 3, 10)); // length clipped to the array
		assertEquals("null", HexTool.toHex(null));
		assertArrayEquals(data, HexTool.fromHex("007f80FF0a"));
	}

	@Test
	void fromHexRejectsBadInput() {
		assertThrows(IllegalArgumentException.class, () -> HexTool.fromHex("ABC"));
		assertThrows(IllegalArgumentException.class, () -> HexTool.fromHex("0G"));
		assertThrows(IllegalArgumentException.class, () -> HexTool.fromHex(null));
	}
}
