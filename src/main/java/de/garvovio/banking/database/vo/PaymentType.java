/*
 * Lists the supported payment types, each flagged as obsolete or not, and offers the subset still
 * in use.
 */
package de.garvovio.banking.database.vo;

import java.util.List;

/**
 * This enumeration contains all available payment types.
 */
public enum PaymentType {
	DTAUS(true),
	DTAZV,
	SEPA,
	CFONB160,
	CFONB320,
	SWIFT,
	MANDATE,
	MT101,
	SEPA_FOREIGN,
	AUSTRIAN_TAX_OFFICE,
	AUSTRIAN_POSTBAR,
	SWISS_ESR(true),
	SWISS_POST_ACCOUNT(true),
	SWISS_IID(true),
	CHEQUE,
	SWISS_DOMESTIC(true);
	private final boolean isObsolete;

	private PaymentType() {
		this(false);
	}
	
	private PaymentType(boolean isObsolete) {
		this.isObsolete = isObsolete;
	}
	
	public static List<PaymentType> getNonObsoletePaymentTypes() {
		// Keeps declaration order and returns an unmodifiable list. Of the sixteen constants,
		// DTAUS and four Swiss types are flagged obsolete, which leaves eleven.
		return List.of(PaymentType.values()).stream().filter(t -> !t.isObsolete).toList();
	}
}
