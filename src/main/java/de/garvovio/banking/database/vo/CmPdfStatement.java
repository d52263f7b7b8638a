package de.garvovio.banking.database.vo;

import java.sql.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

/**
 * Represents an account statement in PDF form.
 */
@Entity
public class CmPdfStatement {

	/**
	 * The kind of PDF statement. It is stored as its ordinal, so new constants
	 * must only be appended.
	 */
	public enum Type {
		/** 0: an account statement. */
		STATEMENT,
		/** 1: another document of the bank, e.g. a notice. */
		NOTICE
	}

	/** The id. */
	@Id
	private Integer id;

	/** The bank. */
	@ManyToOne
	private BankSettings bank;

	/** The account. */
	@ManyToOne
	private Account account;

	/** The date of the statement. */
	private Date statementDate;

	/** The kind of statement. */
	private Type type;
}
