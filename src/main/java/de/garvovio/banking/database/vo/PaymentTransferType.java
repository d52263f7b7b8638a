package de.garvovio.banking.database.vo;

/**
 * The kinds of payment transfers.
 */
public interface PaymentTransferType {

	/**
	 * The kind of a payment transfer. It is stored as its ordinal (column
	 * pmt_type), so new constants must only be appended.
	 */
	public enum PmtType {
		/** 0: SEPA credit transfer (CCT). */
		SEPA_TRANSFER,
		/** 1: SEPA urgent credit transfer (CCU). */
		SEPA_URGENT_TRANSFER,
		/** 2: SEPA instant credit transfer (CIP). */
		SEPA_INSTANT_TRANSFER,
		/** 3: SEPA foreign currency transfer (XCT). */
		SEPA_FOREIGN_CURRENCY_TRANSFER,
		/** 4: SEPA core direct debit (CDD). */
		SEPA_CORE_DIRECT_DEBIT,
		/** 5: SEPA business to business direct debit (CDB). */
		SEPA_B2B_DIRECT_DEBIT,
		/** 6: SEPA COR1 direct debit (CD1). */
		SEPA_COR1_DIRECT_DEBIT,
		/** 7: DTAZV foreign transfer (AZV). */
		DTAZV_TRANSFER,
		/** 8: MT101 transfer (RFT). */
		MT101_TRANSFER,
		/** 9: SEPA transfer from a virtual account (XXC). */
		SEPA_VIRTUAL_ACCOUNT_TRANSFER,
		/** 10: CFONB 320 transfer. */
		CFONB320_TRANSFER,
		/** 11: CFONB 160 transfer. */
		CFONB160_TRANSFER,
		/** 12: CFONB 160 urgent transfer. */
		CFONB160_URGENT_TRANSFER,
		/** 13: CFONB 160 direct debit. */
		CFONB160_DIRECT_DEBIT,
		/** 14: CFONB 160 urgent direct debit. */
		CFONB160_URGENT_DIRECT_DEBIT,
		/** 15: CFONB 160 bill of exchange. */
		CFONB160_BILL_OF_EXCHANGE,
		/** 16: Bundesbank HBV foreign transfer in euro (XDT). */
		BBK_HBV_FOREIGN_TRANSFER_EUR,
		/** 17: Bundesbank HBV foreign transfer in other currencies (XWT). */
		BBK_HBV_FOREIGN_TRANSFER_NON_EUR,
		/** 18: Bundesbank HBV TARGET2 transfer (XTG). */
		BBK_HBV_TARGET2_TRANSFER,
		/** 19: Bundesbank HBV domestic SWIFT transfer (XG2). */
		BBK_HBV_DOMESTIC_SWIFT_TRANSFER,
		/** 20: Bundesbank HBV domestic DTA transfer (XG1). */
		BBK_HBV_DOMESTIC_DTA_TRANSFER,
		/** 21: Bundesbank EMZ DTA transfer (XGK). */
		BBK_EMZ_DTA_TRANSFER,
		/** 22: Bundesbank EMZ DTA direct debit (XLK). */
		BBK_EMZ_DTA_DIRECT_DEBIT,
		/** 23: Bundesbank EMZ STEP2 transfer (XGS). */
		BBK_EMZ_STEP2_TRANSFER,
		/** 24: Bundesbank EMZ packed DTA transfers (XCG). */
		BBK_EMZ_PACKED_DTA_TRANSFER,
		/** 25: Bundesbank EMZ packed DTA direct debits (XCL). */
		BBK_EMZ_PACKED_DTA_DIRECT_DEBIT,
		/** 26: Bundesbank EMZ packed STEP2 transfers (XCS). */
		BBK_EMZ_PACKED_STEP2_TRANSFER
	}
}
