package de.garvovio.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class RegularExpressionsTest {

	/** OpenPayment and PeriodicPayment tell a BTF from a 6 digit order type (file type) by this pattern */
	@ParameterizedTest
	@CsvSource({
			"SCT_pain.001, true",
			"XCT:DE:URG_pain.001, true",
			"SDD::COR_pain.008, true",
			"SDD:BIL:0CD1_pain.008, true",
			"DCT:FR_cfonb160, true",
			"SCT_pain.001:001:03:XML_ZIP, true",
			"pain.001.001.03, false",
			"CCT, false",
			"SC_pain.001, false",
			"SCT_, false",
			"SCT:DE:URG:x_pain.001, false",
			", false"})
	void btfServicePattern(String value, boolean btf) {
		// In the cases above, the three-letter service takes up to two options separated by
		// colons. An option may be empty, and an underscore must follow with a message name. The
		// empty last CSV value arrives as null.
		assertEquals(btf, RegularExpressions.BTF_SERVICE_PATTERN.matches(value));
	}

	/**
	 * CSV injection also when the value holds a line break, bank transaction codes with sub-codes, the backslash in file
	 * names, and package names without semicolons
	 */
	@Test
	void validationPatterns() {
		// The line break checks that the value is caught across lines, not only on the first.
		assertTrue(RegularExpressions.INJECTION_CSV.matches("=1+1\nnext line"));
		assertTrue(RegularExpressions.CAMT53_BKTXCD.matches("NTRF+166+0001+922"));
		assertTrue(RegularExpressions.INVALID_FILE_NAME_CHARS.matches("a\\b.txt"));
		assertTrue(RegularExpressions.JAVA_PACKAGE.matches("de.garvovio.util"));
		assertFalse(RegularExpressions.JAVA_PACKAGE.matches("de.garvovio;util"));
	}

	/** the schedule fields accept lists and ranges of their numbers only */
	@ParameterizedTest
	@CsvSource({"*, true", "3-5, true", "'1,6,12', true", "12, true", "13, false", "0, false", "3-13, false", "3-, false"})
	void monthPattern(String value, boolean valid) {
		// Only 1 to 12 are valid. The comma list is quoted so that CSV passes it as one value.
		assertEquals(valid, RegularExpressions.MONTH.matches(value));
	}
}
