package de.garvovio.banking.database.vo;

import de.garvovio.banking.database.api.DB;
import de.garvovio.iban.IbanUtil;

import io.ebean.Expr;
import io.ebean.Expression;
import io.ebean.SqlRow;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

/**
 * Represents a bank account.
 * <p>
 * Permission model: a user may see an account if one of the user's bank users
 * (see {@link BankUser}) has an entry for it in the table account_permission
 * (id, account_id, bank_user_id). Manual accounts ({@link Type#MANUAL}) of the
 * user's banks need no such entry.
 * </p>
 */
@Entity
public class Account {

	/**
	 * The type of an account. It is stored as its ordinal, so new constants
	 * must only be appended.
	 */
	public enum Type {
		/** 0: created manually by a user. */
		MANUAL,
		/** 1: delivered by the bank (EBICS order type HTD). */
		HTD
	}

	/** Selects the ids of the accounts permitted for the bank users of a user; the user id is appended. */
	private static final String PERMITTED_ACCOUNTS_SQL = "select ap.account_id from account_permission ap"
			+ " join bank_user bu on bu.id = ap.bank_user_id where bu.user_id = ";

	/** The id. */
	@Id
	private Integer id;

	/** The bank. */
	@ManyToOne(optional = false)
	private BankSettings bank;

	/** The type. */
	private Type type;

	/** The name. */
	private String name;

	/** The description. */
	private String description;

	/** The account holder. */
	private String accountHolder;

	/** The currency. */
	private String currency;

	/** The IBAN. */
	private String iban;

	/** The BIC. */
	private String bic;

	/** The German account number. */
	private String germanAccountNumber;

	/** The German bank code. */
	private String germanBankCode;

	/** The French bank code. */
	private String frenchBankCode;

	/** The French branch code. */
	private String frenchBranchCode;

	/** The French account number. */
	private String frenchAccountNumber;

	/** The French check code. */
	private String frenchCheckCode;

	/** The national bank code (other countries). */
	private String nationalBankCode;

	/** The national account number (other countries). */
	private String nationalAccountNumber;

	/** The identification of the account in cash management. */
	private String cmIdentification;

	/** The credit limit. */
	@Column(precision = 38, scale = 3)
	private BigDecimal creditLimit;

	/** The cash management folder. */
	@ManyToOne
	private CmFolder folder;

	/** True if account information from the bank is ignored. */
	private Boolean ignoreAccountInformation;

	/** True if virtual balances are used. */
	private Boolean useVirtualBalances;

	/** The start balance of the virtual balances. */
	@Column(precision = 38, scale = 3)
	private BigDecimal virtualStartBalance;

	/** The start date of the virtual balances. */
	private Date virtualStartDate;

	/**
	 * @return the id.
	 */
	public Integer getId() {
		return id;
	}

	/**
	 * @return the bank.
	 */
	public BankSettings getBank() {
		return bank;
	}

	/**
	 * @return the type.
	 */
	public Type getType() {
		return type;
	}

	/**
	 * Sets the type.
	 * 
	 * @param type
	 *            the type
	 */
	public void setType(Type type) {
		this.type = type;
	}

	/**
	 * @return the name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the name.
	 * 
	 * @param name
	 *            the name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the description.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets the description.
	 * 
	 * @param description
	 *            the description
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the account holder.
	 */
	public String getAccountHolder() {
		return accountHolder;
	}

	/**
	 * Sets the account holder.
	 * 
	 * @param accountHolder
	 *            the account holder
	 */
	public void setAccountHolder(String accountHolder) {
		this.accountHolder = accountHolder;
	}

	/**
	 * @return the currency.
	 */
	public String getCurrency() {
		return currency;
	}

	/**
	 * Sets the currency.
	 * 
	 * @param currency
	 *            the currency
	 */
	public void setCurrency(String currency) {
		this.currency = currency;
	}

	/**
	 * @return the IBAN.
	 */
	public String getIban() {
		return iban;
	}

	/**
	 * Sets the IBAN.
	 * 
	 * @param iban
	 *            the IBAN
	 */
	public void setIban(String iban) {
		this.iban = iban;
	}

	/**
	 * @return the BIC.
	 */
	public String getBic() {
		return bic;
	}

	/**
	 * Sets the BIC.
	 * 
	 * @param bic
	 *            the BIC
	 */
	public void setBic(String bic) {
		this.bic = bic;
	}

	/**
	 * @return the German account number.
	 */
	public String getGermanAccountNumber() {
		return germanAccountNumber;
	}

	/**
	 * Sets the German account number.
	 * 
	 * @param germanAccountNumber
	 *            the German account number
	 */
	public void setGermanAccountNumber(String germanAccountNumber) {
		this.germanAccountNumber = germanAccountNumber;
	}

	/**
	 * @return the German bank code.
	 */
	public String getGermanBankCode() {
		return germanBankCode;
	}

	/**
	 * Sets the German bank code.
	 * 
	 * @param germanBankCode
	 *            the German bank code
	 */
	public void setGermanBankCode(String germanBankCode) {
		this.germanBankCode = germanBankCode;
	}

	/**
	 * @return the French bank code.
	 */
	public String getFrenchBankCode() {
		return frenchBankCode;
	}

	/**
	 * Sets the French bank code.
	 * 
	 * @param frenchBankCode
	 *            the French bank code
	 */
	public void setFrenchBankCode(String frenchBankCode) {
		this.frenchBankCode = frenchBankCode;
	}

	/**
	 * @return the French branch code.
	 */
	public String getFrenchBranchCode() {
		return frenchBranchCode;
	}

	/**
	 * Sets the French branch code.
	 * 
	 * @param frenchBranchCode
	 *            the French branch code
	 */
	public void setFrenchBranchCode(String frenchBranchCode) {
		this.frenchBranchCode = frenchBranchCode;
	}

	/**
	 * @return the French account number.
	 */
	public String getFrenchAccountNumber() {
		return frenchAccountNumber;
	}

	/**
	 * Sets the French account number.
	 * 
	 * @param frenchAccountNumber
	 *            the French account number
	 */
	public void setFrenchAccountNumber(String frenchAccountNumber) {
		this.frenchAccountNumber = frenchAccountNumber;
	}

	/**
	 * @return the French check code.
	 */
	public String getFrenchCheckCode() {
		return frenchCheckCode;
	}

	/**
	 * Sets the French check code.
	 * 
	 * @param frenchCheckCode
	 *            the French check code
	 */
	public void setFrenchCheckCode(String frenchCheckCode) {
		this.frenchCheckCode = frenchCheckCode;
	}

	/**
	 * @return the national bank code (other countries).
	 */
	public String getNationalBankCode() {
		return nationalBankCode;
	}

	/**
	 * Sets the national bank code (other countries).
	 * 
	 * @param nationalBankCode
	 *            the national bank code (other countries)
	 */
	public void setNationalBankCode(String nationalBankCode) {
		this.nationalBankCode = nationalBankCode;
	}

	/**
	 * @return the national account number (other countries).
	 */
	public String getNationalAccountNumber() {
		return nationalAccountNumber;
	}

	/**
	 * Sets the national account number (other countries).
	 * 
	 * @param nationalAccountNumber
	 *            the national account number (other countries)
	 */
	public void setNationalAccountNumber(String nationalAccountNumber) {
		this.nationalAccountNumber = nationalAccountNumber;
	}

	/**
	 * @return the identification of the account in cash management.
	 */
	public String getCmIdentification() {
		return cmIdentification;
	}

	/**
	 * Sets the identification of the account in cash management.
	 * 
	 * @param cmIdentification
	 *            the identification of the account in cash management
	 */
	public void setCmIdentification(String cmIdentification) {
		this.cmIdentification = cmIdentification;
	}

	/**
	 * @return the credit limit.
	 */
	public BigDecimal getCreditLimit() {
		return creditLimit;
	}

	/**
	 * Sets the credit limit.
	 * 
	 * @param creditLimit
	 *            the credit limit
	 */
	public void setCreditLimit(BigDecimal creditLimit) {
		this.creditLimit = creditLimit;
	}

	/**
	 * @return the cash management folder.
	 */
	public CmFolder getFolder() {
		return folder;
	}

	/**
	 * Sets the cash management folder.
	 * 
	 * @param folder
	 *            the cash management folder
	 */
	public void setFolder(CmFolder folder) {
		this.folder = folder;
	}

	/**
	 * @return true if account information from the bank is ignored.
	 */
	public Boolean getIgnoreAccountInformation() {
		return ignoreAccountInformation;
	}

	/**
	 * Sets whether account information from the bank is ignored.
	 * 
	 * @param ignoreAccountInformation
	 *            true if account information from the bank is ignored
	 */
	public void setIgnoreAccountInformation(Boolean ignoreAccountInformation) {
		this.ignoreAccountInformation = ignoreAccountInformation;
	}

	/**
	 * @return true if virtual balances are used.
	 */
	public Boolean getUseVirtualBalances() {
		return useVirtualBalances;
	}

	/**
	 * Sets whether virtual balances are used.
	 * 
	 * @param useVirtualBalances
	 *            true if virtual balances are used
	 */
	public void setUseVirtualBalances(Boolean useVirtualBalances) {
		this.useVirtualBalances = useVirtualBalances;
	}

	/**
	 * @return the start balance of the virtual balances.
	 */
	public BigDecimal getVirtualStartBalance() {
		return virtualStartBalance;
	}

	/**
	 * Sets the start balance of the virtual balances.
	 * 
	 * @param virtualStartBalance
	 *            the start balance of the virtual balances
	 */
	public void setVirtualStartBalance(BigDecimal virtualStartBalance) {
		this.virtualStartBalance = virtualStartBalance;
	}

	/**
	 * @return the start date of the virtual balances.
	 */
	public Date getVirtualStartDate() {
		return virtualStartDate;
	}

	/**
	 * Sets the start date of the virtual balances.
	 * 
	 * @param virtualStartDate
	 *            the start date of the virtual balances
	 */
	public void setVirtualStartDate(Date virtualStartDate) {
		this.virtualStartDate = virtualStartDate;
	}

	/**
	 * Saves the account.
	 */
	public void save() {
		DB.save(this);
	}

	/**
	 * Returns a label for an account: its name, its account number (the IBAN
	 * if set) and its currency.
	 * 
	 * @param account
	 *            the account
	 * @return the label
	 */
	public static String getDefaultDisplayName(Account account) {
		// The first non-null number wins, in the order IBAN, German, French, national. An empty
		// IBAN counts as set, because only null is checked.
		String number = account.getIban();
		if (number == null) {
			number = account.getGermanAccountNumber();
		}
		if (number == null) {
			number = account.getFrenchAccountNumber();
		}
		if (number == null) {
			number = account.getNationalAccountNumber();
		}
		StringBuilder sb = new StringBuilder();
		// Unlike the numbers, an empty name is treated as absent.
		if (account.getName() != null && !account.getName().isEmpty()) {
			sb.append(account.getName());
		}
		if (number != null) {
			if (sb.length() > 0) {
				// The number is put in parentheses only after a name. Name "Main", number "12345"
				// and currency "EUR" give "Main (12345) EUR", with formatIfIBAN applied to the
				// number.
				sb.append(" (").append(IbanUtil.formatIfIBAN(number)).append(')');
			} else {
				sb.append(IbanUtil.formatIfIBAN(number));
			}
		}
		if (account.getCurrency() != null) {
			sb.append(' ').append(account.getCurrency());
		}
		// With neither name nor number the leading space is trimmed, so only the currency remains,
		// e.g. "EUR"; if everything is null the result is "".
		return sb.toString().trim();
	}

	/**
	 * Builds an SQL predicate that restricts rows to the banks of the user and
	 * to the accounts permitted for the user.
	 * 
	 * @param user
	 *            the user
	 * @param bankColumn
	 *            the column holding the bank id
	 * @param accountColumn
	 *            the column holding the account id
	 * @return the predicate, or null if no account is permitted for the user
	 */
	public static String buildRawExpressionForAccountPermission(User user, String bankColumn, String accountColumn) {
		// A user without any account_permission entry gets null, not a predicate that matches
		// nothing. Callers must decide what null means for them.
		if (!hasAccountPermission(user)) {
			return null;
		}
		// Both the bank and the account must match. The whole predicate is parenthesised so it can
		// be combined with other SQL; the column arguments are inserted exactly as given.
		return "(" + bankColumn + " in (select bu.bank_id from bank_user bu where bu.user_id = " + user.getId() + ") and "
				+ accountColumn + " in (" + PERMITTED_ACCOUNTS_SQL + user.getId() + "))";
	}

	/**
	 * Builds an expression that restricts rows to the accounts permitted for
	 * the user.
	 * 
	 * @param user
	 *            the user
	 * @param accountProperty
	 *            the property holding the account
	 * @return the expression, or null if no account is permitted for the user
	 */
	public static Expression buildExpressionForAccountPermissions(User user, String accountProperty) {
		if (!hasAccountPermission(user)) {
			return null;
		}
		// Unlike the raw predicate, this checks only the account permission, not the user's banks.
		return Expr.raw(accountProperty + ".id in (" + PERMITTED_ACCOUNTS_SQL + user.getId() + ")");
	}

	/**
	 * Builds an expression that restricts rows to the manual accounts of the
	 * user's banks. These need no account permission.
	 * 
	 * @param user
	 *            the user
	 * @param accountProperty
	 *            the property holding the account
	 * @return the expression, never null
	 */
	public static Expression buildExpressionForManualAccountPermissions(User user, String accountProperty) {
		List<BankSettings> banks = new ArrayList<>();
		// One entry per bank user. A user without bank users gives an empty list for the IN below.
		for (BankUser bankUser : BankUser.findBanksForUser(user)) {
			banks.add(bankUser.getBank());
		}
		// Only MANUAL accounts match; accounts of other types still need an account_permission
		// entry.
		return Expr.and(Expr.eq(accountProperty + ".type", Type.MANUAL), Expr.in(accountProperty + ".bank", banks));
	}

	private static boolean hasAccountPermission(User user) {
		// This is the same join as PERMITTED_ACCOUNTS_SQL and must stay in step with it, or the
		// null results of the builders stop matching what their subqueries select.
		SqlRow row = DB.sqlQuery("select count(*) as cnt from account_permission ap"
				+ " join bank_user bu on bu.id = ap.bank_user_id where bu.user_id = :userId")
			.setParameter("userId", user.getId()).findOne();
		return row != null && row.getInteger("cnt") > 0;
	}
}
