package de.garvovio.banking.database.vo;

import de.garvovio.persistence.DBType;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

/**
 * Represents the EBICS connection settings of a bank.
 */
@Entity
public class BankSettings {

	/** The type of the database, set when the database is started. */
	public static DBType DATABASE_TYPE;

	/**
	 * The id. The column is "id", so that references to a bank get the column
	 * bank_id (Ebean names a foreign key column property + "_" + id column).
	 */
	@Id
	@Column(name = "id")
	private Integer bankId;

	/** The EBICS protocol version, e.g. "H005". */
	@Column(length = 4)
	private String protocolVersion;

	/** The tenant that owns this bank. */
	@ManyToOne
	private Tenant tenant;

	/**
	 * @return the id.
	 */
	public Integer getBankId() {
		// The raw SQL in Account selects bu.bank_id, a column name that relies on this property
		// mapping to "id".
		return bankId;
	}

	/**
	 * @return the EBICS protocol version, e.g. "H005".
	 */
	public String getProtocolVersion() {
		return protocolVersion;
	}

	/**
	 * @return the tenant that owns this bank.
	 */
	public Tenant getTenant() {
		return tenant;
	}
}
