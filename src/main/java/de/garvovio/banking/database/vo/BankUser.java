package de.garvovio.banking.database.vo;

import de.garvovio.banking.database.api.DB;

import java.util.List;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

/**
 * Represents the assignment of a user to a bank (the user's EBICS user at
 * that bank).
 * <p>
 * Account permissions (tables account_permission, user_permission and
 * ap_overwrite) refer to it by the column bank_user_id.
 * </p>
 */
@Entity
public class BankUser {

	/** The id. */
	@Id
	private Integer id;

	/** The user. */
	@ManyToOne(optional = false)
	private User user;

	/** The bank. */
	@ManyToOne(optional = false)
	private BankSettings bank;

	/**
	 * @return the bank.
	 */
	public BankSettings getBank() {
		return bank;
	}

	/**
	 * Finds the bank assignments of a user.
	 * 
	 * @param user
	 *            the user
	 * @return the bank users of the user, possibly empty
	 */
	public static List<BankUser> findBanksForUser(User user) {
		// Comparing on the association matches by the user's id. The list is empty for a user
		// without banks.
		return DB.find(BankUser.class).where().eq("user", user).findList();
	}
}
