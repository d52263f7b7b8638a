/*
 * Tests the Currency registry: getInstance returns null for null and throws for an unknown code.
 * getOrCreateInstance registers a new three-letter code with two fraction digits and returns that
 * same object on later lookups. Deserialization has to resolve to the shared instance, because the
 * fraction digits are not written to the stream.
 */
package de.garvovio.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.jupiter.api.Test;

class CurrencyTest {

	@Test
	void lookupCreationAndErrors() {
		assertEquals(0, Currency.getInstance("JPY").getDefaultFractionDigits());
		// CNH is known with 2 fraction digits and JPY with 0, so the digits come from each code
		// rather than from one default.
		assertEquals(2, Currency.getInstance("CNH").getDefaultFractionDigits());
		assertTrue(Currency.getAvailableCurrencies().contains(Currency.getInstance("EUR")));
		assertNull(Currency.getInstance(null));
		// QQA is never created in this class, so lookup fails with IllegalArgumentException
		// instead of returning null.
		assertThrows(IllegalArgumentException.class, () -> Currency.getInstance("QQA"));

		Currency created = Currency.getOrCreateInstance("QQB");
		assertEquals(2, created.getDefaultFractionDigits());
		assertSame(created, Currency.getInstance("QQB"));
		assertTrue(Currency.getAvailableCurrencies().contains(created));
		// Four letters are refused even by getOrCreateInstance, which only creates codes of the
		// accepted form.
		assertThrows(IllegalArgumentException.class, () -> Currency.getOrCreateInstance("EURO"));
	}

	@Test
	void deserializesToTheSharedInstance() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(Currency.getInstance("BHD"));
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			Currency read = (Currency) in.readObject();
			// assertSame proves that reading resolves to the registered object, not to a fresh
			// copy.
			assertSame(Currency.getInstance("BHD"), read);
			assertEquals(3, read.getDefaultFractionDigits()); // transient field, so only right for the shared instance
		}
	}
}
