/*
 * Tests toHumanReadableBinaryPrefixes, which scales a byte count by powers of 1024 and prints two
 * decimals with the locale's separator and a binary unit; negative sizes are rejected.
 */
package de.garvovio.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class StringUtilsTest {

	@Test
	void humanReadableSizeUsesBinaryUnitsAndLocale() {
		assertEquals("1,50 KiB", StringUtils.toHumanReadableBinaryPrefixes(1536, Locale.GERMANY));
		assertEquals("1.50 KiB", StringUtils.toHumanReadableBinaryPrefixes(1536, Locale.US));
		assertEquals("0,00 Bytes", StringUtils.toHumanReadableBinaryPrefixes(0, Locale.GERMANY));
		// 999 stays in Bytes, and 1024 is where KiB starts.
		assertEquals("999,00 Bytes", StringUtils.toHumanReadableBinaryPrefixes(999, Locale.GERMANY));
		assertEquals("1,00 KiB", StringUtils.toHumanReadableBinaryPrefixes(1024, Locale.GERMANY));
		// 5 << 19 is 5 × 524288 = 2621440 bytes, which is 2.5 × 1048576, hence 2,50 MiB.
		assertEquals("2,50 MiB", StringUtils.toHumanReadableBinaryPrefixes(5L << 19, Locale.GERMANY));
		assertEquals("3,00 GiB", StringUtils.toHumanReadableBinaryPrefixes(3L << 30, Locale.GERMANY));
		// Long.MAX_VALUE is 2^63 − 1, just under 8 × 2^60, and rounds to 8,00 EiB.
		assertEquals("8,00 EiB", StringUtils.toHumanReadableBinaryPrefixes(Long.MAX_VALUE, Locale.GERMANY));
		assertThrows(IllegalArgumentException.class, () -> StringUtils.toHumanReadableBinaryPrefixes(-1, Locale.GERMANY));
	}
}
