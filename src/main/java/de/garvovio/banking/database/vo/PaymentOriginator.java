package de.garvovio.banking.database.vo;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Represents a payment originator with an optional default account.
 */
@Entity
@Table(name = "pmt_originator")
public class PaymentOriginator {

	/** The id. */
	@Id
	private Integer id;

	/** The default account. */
	@ManyToOne
	private Account defaultAccount;

	/**
	 * @return the id.
	 */
	public Integer getId() {
		return id;
	}

	/**
	 * @return the default account.
	 */
	public Account getDefaultAccount() {
		// May be null, since the default account is optional.
		return defaultAccount;
	}

	/**
	 * Sets the default account.
	 * 
	 * @param defaultAccount
	 *            the default account to set
	 */
	public void setDefaultAccount(Account defaultAccount) {
		// Null clears the default account. Only the reference changes; nothing is saved here.
		this.defaultAccount = defaultAccount;
	}
}
