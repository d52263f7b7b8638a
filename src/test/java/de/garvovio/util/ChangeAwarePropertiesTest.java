/*
 * Tests that ChangeAwareProperties tracks whether its content really changed. Loading, setting a
 * key to its current value and removing an absent key leave it unchanged, and store writes nothing
 * until a real change occurs, after which it clears the flag. Values written with setInt read back
 * through getInt, and getBoolean parses the loaded text.
 */
package de.garvovio.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChangeAwarePropertiesTest {

	@Test
	void storesOnlyAfterARealChange(@TempDir Path dir) throws Exception {
		File file = dir.resolve("settings.properties").toFile();
		ChangeAwareProperties props = new ChangeAwareProperties();
		props.load(new ByteArrayInputStream("a=1\nb=true\n".getBytes(StandardCharsets.ISO_8859_1)));
		assertFalse(props.isChanged());
		// Setting a key to the value it already holds does not count as a change, and neither does
		// removing an absent key.
		props.setProperty("a", "1");
		props.remove("missing");
		assertFalse(props.isChanged());
		props.store(file, null);
		assertFalse(file.exists());

		props.setInt("a", 2);
		assertTrue(props.isChanged());
		props.store(file, null);
		assertFalse(props.isChanged());

		ChangeAwareProperties read = new ChangeAwareProperties();
		try (FileInputStream in = new FileInputStream(file)) {
			read.load(in);
		}
		assertEquals(2, read.getInt("a"));
		assertTrue(read.getBoolean("b"));
		// A missing key returns the given default; without a default, getInt throws
		// NumberFormatException rather than returning 0.
		assertEquals(7, read.getInt("c", 7));
		assertThrows(NumberFormatException.class, () -> read.getInt("c"));
		read.remove("b");
		assertTrue(read.isChanged());
	}
}
