package de.garvovio.banking.database.vo;

import de.garvovio.banking.database.api.DB;
import de.garvovio.banking.database.vo.PaymentTransferType.PmtType;
import de.garvovio.iban.IbanUtil;
import de.garvovio.validation.RegularExpressions;

import io.ebean.Expr;
import io.ebean.Expression;
import io.ebean.ExpressionList;
import io.ebean.Query;
import io.ebean.SqlQuery;
import io.ebean.SqlRow;
import io.ebean.Transaction;
import io.ebean.Update;
import io.ebean.annotation.Index;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Represents an open payment (including both credit and debit payments).
 * <p>
 * Each open payment belongs to a bank and contains all the relevant
 * information, such as recipient, amount, purpose, etc.
 * </p>
 */
@Entity
@Table(name = "pmt_open")
public class OpenPayment extends HistoryLog {

	/** The associated bank. */
	@ManyToOne(optional = false)
	private BankSettings bank;

	/** The associated account. */
	@ManyToOne
	private Account account;

	/** The type of transfer (credit,debit, etc.). */
	private PmtType pmtType;

	/** The 3-digit order type. */
	@Index(name = "ix_pmt_open_order_type")
	@Column(length = 3)
	private String orderType;

	/** The file type or BTF. */
	@Index(name = "ix_pmt_open_file_type")
	@Column(length = 50)
	private String fileType;

	/** True for credit orders, false for debit orders. */
	@Column(name = "is_credit")
	private Boolean credit;

	/** True if the payment is marked as urgent. */
	@Column(name = "is_urgent")
	private Boolean urgent;

	/** The originator. */
	@Column(length = 70)
	private String originator;

	/** The recipient (or contractor). */
	@Column(length = 70)
	private String recipient;

	/** The recipient's account info. */
	@Column(length = 40)
	private String recipientAccount;

	/** The amount. */
	@Column(precision = 38, scale = 3)
	private BigDecimal amount;

	/** The amount currency. */
	@Column(length = 3)
	private String amountCurrency;

	/** The payment purpose. */
	@Column(length = 140)
	private String purpose;

	/** The payment purpose reference. */
	@Column(length = 140)
	private String purposeReference;

	/** The payment execution date. */
	private Timestamp executionDate;

	/** The internal payment data in binary form. */
	@Lob
	private byte[] paymentData;

	/** The payment folder. */
	@ManyToOne
	private PaymentFolder folder;

	/** True if this is a salary payment, false otherwise, null if unset. */
	private Boolean salaryPayment;

	/**
	 * @return the associated bank.
	 */
	public BankSettings getBank() {
		return bank;
	}

	/**
	 * Sets the associated bank.
	 * 
	 * @param bank
	 *            the bank to set
	 */
	public void setBank(BankSettings bank) {
		this.bank = bank;
	}

	/**
	 * @return the associated account.
	 */
	public Account getAccount() {
		return account;
	}

	/**
	 * Sets the associated account.
	 * 
	 * @param account
	 *            the account to set
	 */
	public void setAccount(Account account) {
		this.account = account;
	}

	/**
	 * @return the type of transfer (credit, debit, etc).
	 */
	public PmtType getPmtType() {
		return pmtType;
	}

	/**
	 * Sets the type of transfer (credit, debit, etc).
	 * 
	 * @param pmtType
	 *            the pmtType to set
	 */
	public void setPmtType(PmtType pmtType) {
		this.pmtType = pmtType;
	}

	/**
	 * @return the 3 digit order type.
	 */
	public String getOrderType() {
		return orderType;
	}

	/**
	 * Returns either the 6 digit order type, or the 3 digit order type. It
	 * returns the 3 digit order type if the 6 digit order type is not set or is
	 * a BTF Format.
	 * 
	 * @return the 6 digit order type if set, otherwise the 3 digit order type
	 */
	public String getOrderTypeOrFileType() {
		// This falls back to the 3-character order type when the file type is unset or holds a BTF
		// value.
		if (getFileType() != null && !RegularExpressions.BTF_SERVICE_PATTERN.matches(getFileType())) {
			return getFileType();
		}
		return getOrderType();
	}

	/**
	 * Sets the 3-digit order type.
	 * 
	 * @param orderType
	 *            the orderType to set
	 */
	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	/**
	 * @return the 6-digit order type.
	 */
	public String getFileType() {
		// A stored value that matches the BTF pattern is hidden here, so this returns only a
		// genuine file type or null.
		if (fileType != null && !RegularExpressions.BTF_SERVICE_PATTERN.matches(fileType)) {
			return fileType;
		}
		return null;
	}

	/**
	 * @return the BTF Value of the fileType if it is set, otherwise the 6-digit
	 *         Ordertype.
	 */
	public String getFileTypeOrBTF() {
		// This returns the raw stored value, which may be either a BTF value or a file type.
		return fileType;
	}

	/**
	 * @return the BTF Value of the fileType if it is set, otherwise null
	 */
	public String getBTF() {
		// This is the counterpart of getFileType. A stored value is returned here only when it
		// matches the BTF pattern.
		if (fileType != null && RegularExpressions.BTF_SERVICE_PATTERN.matches(fileType)) {
			return fileType;
		}
		return null;
	}

	/**
	 * @return the BTF value if the protocol version number of the account's
	 *         bank is at least 5, otherwise the order type.
	 */
	public String getOrderTypeOrBtf() {
		try {
			// The fourth character of the protocol version is parsed as one digit. For example, a
			// value whose fourth character is 5 gives 5 and selects the BTF value. A null account,
			// bank or version, or a non-digit, falls through to the order type.
			int protocolValue = Integer.parseInt((account.getBank().getProtocolVersion().substring(3, 4)));
			if (protocolValue >= 5) {
				return getBTF();
			} else {
				return orderType;
			}
		} catch (NumberFormatException | NullPointerException nfe) {
		}
		return orderType;
	}

	/**
	 * Sets the 6-digit order type.
	 * 
	 * @param fileType
	 *            the fileType to set
	 */
	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	/**
	 * @return True if this is a credit order, false otherwise. NULL is false.
	 */
	public boolean isCredit() {
		// A null flag, as stored for rows never passed to setCredit, reads as false.
		if (credit == null) {
			return false;
		}
		return credit.booleanValue();
	}

	/**
	 * Sets the credit flag.
	 * 
	 * @param credit
	 *            the credit to set
	 */
	public void setCredit(boolean credit) {
		this.credit = Boolean.valueOf(credit);
	}

	/**
	 * @return True if the transfer is marked as urgent. NULL urgent is false.
	 */
	public boolean isUrgent() {
		// A null flag reads as false.
		if (urgent == null) {
			return false;
		}
		return urgent.booleanValue();
	}

	/**
	 * Sets the urgent flag.
	 * 
	 * @param urgent
	 *            the urgent to set
	 */
	public void setUrgent(boolean urgent) {
		this.urgent = Boolean.valueOf(urgent);
	}

	/**
	 * @return the originator's name.
	 */
	public String getOriginator() {
		return originator;
	}

	/**
	 * Sets the originator's name.
	 * 
	 * @param originator
	 *            the originator to set
	 */
	public void setOriginator(String originator) {
		this.originator = originator;
	}

	/**
	 * @return the recipient's name (or business partner name).
	 */
	public String getRecipient() {
		return recipient;
	}

	/**
	 * Sets the recipient's name (or business partner name).
	 * 
	 * @param recipient
	 *            the recipient to set
	 */
	public void setRecipient(String recipient) {
		this.recipient = recipient;
	}

	/**
	 * @return the recipient's account or BIC (or business partner's account or
	 *         BIC number).
	 */
	public String getRecipientAccount() {
		return recipientAccount;
	}

	/**
	 * Sets the recipient's account info.
	 * 
	 * @param recipientAccount
	 *            the recipientAccount to set
	 */
	public void setRecipientAccount(String recipientAccount) {
		this.recipientAccount = recipientAccount;
	}

	/**
	 * @return the payment amount.
	 */
	public BigDecimal getAmount() {
		return amount;
	}

	/**
	 * Sets the payment amount.
	 * 
	 * @param amount
	 *            the amount to set
	 */
	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	/**
	 * @return the amount's currency (3-digit uppercase).
	 */
	public String getAmountCurrency() {
		return amountCurrency;
	}

	/**
	 * Sets the amount currency. This should be in 3-digit uppercase format
	 * (e.g., "USD," "EUR," "JPY").
	 * 
	 * @param amountCurrency
	 *            the amountCurrency to set
	 */
	public void setAmountCurrency(String amountCurrency) {
		this.amountCurrency = amountCurrency;
	}

	/**
	 * @return the payment purpose.
	 */
	public String getPurpose() {
		return purpose;
	}

	/**
	 * Sets the payment purpose.
	 * 
	 * @param purpose
	 *            the purpose to set
	 */
	public void setPurpose(String purpose) {
		// The value is cut to 140 characters to fit the column length of 140. For example, a
		// 150-character purpose keeps its first 140 characters.
		if (purpose != null && purpose.length() > 140) {
			this.purpose = purpose.substring(0, 140);
		} else {
			this.purpose = purpose;
		}
	}

	/**
	 * @return the payment purpose reference.
	 */
	public String getPurposeReference() {
		return purposeReference;
	}

	/**
	 * Sets the payment purpose reference.
	 * 
	 * @param purposeReference
	 *            the purpose reference to set
	 */
	public void setPurposeReference(String purposeReference) {
		// The value is truncated to the 140-character column length, the same as for the purpose.
		if (purposeReference != null && purposeReference.length() > 140) {
			this.purposeReference = purposeReference.substring(0, 140);
		} else {
			this.purposeReference = purposeReference;
		}
	}

	/**
	 * @return the payment execution date.
	 */
	public Timestamp getExecutionDate() {
		return executionDate;
	}

	/**
	 * Sets the payment execution date.
	 * 
	 * @param executionDate
	 *            the executionDate to set
	 */
	public void setExecutionDate(Timestamp executionDate) {
		this.executionDate = executionDate;
	}

	/**
	 * @return the data that contains further information about the payment.
	 */
	public byte[] getPaymentData() {
		return paymentData;
	}

	/**
	 * Sets the data that contains further information about the payment.
	 * 
	 * @param paymentData
	 *            the paymentData to set
	 */
	public void setPaymentData(byte[] paymentData) {
		this.paymentData = paymentData;
	}

	/**
	 * @return the payment folder.
	 */
	public PaymentFolder getFolder() {
		return folder;
	}

	/**
	 * Sets the payment folder.
	 * 
	 * @param folder
	 *            the folder to set
	 */
	public void setFolder(PaymentFolder folder) {
		this.folder = folder;
	}

	/**
	 * Hard deletes an open payment.
	 * 
	 * @param user
	 *            the user responsible for the update
	 */
	@Override
	public void delete(User user) {
		// An entity without an id has no row, so there is nothing to delete.
		if (getId() == null) {
			return;
		}
		// With a businessId set, every row sharing that businessId is removed, including historic
		// entries. Otherwise only this row is removed.
		if (businessId != null) {
			// Delete all historic Entries.
			Update<OpenPayment> delete = DB.createUpdate(OpenPayment.class, "DELETE FROM OpenPayment WHERE businessId=:param1");
			delete.setParameter("param1", businessId);
			delete.execute();
		} else {
			DB.delete(this);
		}
	}

	@Override
	public void confirm(final User user, final Integer id, final Integer businessId) {
	}

	@Override
	public void discard(User currentUser, Integer id, Integer businessId) {
	}

	/**
	 * @see de.garvovio.banking.database.vo.HistoryLog#findOriginalEntry()
	 */
	@Override
	public HistoryLog findOriginalEntry() {
		if (getId() != null) {
			// This reloads the stored state by id. An unsaved entity returns null.
			return DB.find(OpenPayment.class, getId());
		}
		return null;
	}

	/**
	 * @see de.garvovio.banking.database.vo.HistoryLog#findHistoricEntry()
	 */
	@Override
	public HistoryLog findHistoricEntry() {
		return null;
	}

	/**
	 * Builds a query for all entries of this payment created after the
	 * migration date, newest first.
	 * 
	 * @return the query
	 */
	public Query<OpenPayment> findHistoricEntries() {
		ExpressionList<OpenPayment> query = null;
		if (businessId != null) {
			query = DB.find(OpenPayment.class).where().eq("businessId", businessId);
		} else {
			query = DB.find(OpenPayment.class).where().eq("id", getId());
		}
		// Entries created at or before MIGRATION_DATE are left out.
		query.where().gt("created", MIGRATION_DATE);
		query.orderBy().desc("created");
		return query.query();
	}

	/**
	 * Get count of open payments for the given folder.
	 * 
	 * @param user
	 *            the user
	 * @param folder
	 *            the selected folder
	 * @param usePermission
	 *            if true, only open payment for accounts assigned/permitted to
	 *            the user will be counted, if false, all open payments of all
	 *            accounts of the bank(s) will be counted.
	 * @param nonSalaryOnly
	 *            if true, exclude all payments with salaryPayment=true (these
	 *            are placed in the salaries folder and is needed because the
	 *            salaries folder is a virtual folder)
	 * @return the count
	 */
	public static int getOpenPaymentsCount(User user, PaymentFolder folder, boolean usePermission, boolean nonSalaryOnly) {
		return getDefaultQuery(user, folder, usePermission, nonSalaryOnly).findCount();
	}

	/**
	 * @param folder
	 *            the folder
	 * @return get count of open payments for the folder
	 */
	public static int getTotalOpenPaymentsCount(PaymentFolder folder) {
		// This counts across all banks with no permission filter. Historic rows are excluded.
		return DB.find(OpenPayment.class).where().eq("folder", folder).where().ne("version", Version.HISTORIC)
			.findCount();
	}

	/**
	 * Changes the folder for the historic payments in a folder.
	 * 
	 * @param folder
	 *            the folder
	 */
	public static void changeHistoricPaymentsInFolder(PaymentFolder folder) {
		List<OpenPayment> openPayments = DB.find(OpenPayment.class).where().eq("folder", folder).where()
			.eq("version", Version.HISTORIC).findList();
		for (OpenPayment openPayment : openPayments) {
			// Each historic row takes the folder of its current entry, looked up by businessId. If
			// no current entry exists, the folder is cleared. The businessId is unboxed here, so
			// it must not be null.
			OpenPayment currentOpenPayment = findById(openPayment.getBusinessId());
			if (currentOpenPayment != null) {
				openPayment.setFolder(currentOpenPayment.getFolder());
			} else {
				openPayment.setFolder(null);
			}
			DB.save(openPayment);
		}
	}

	/**
	 * @param account
	 *            the account
	 * @return the count of open payments for an account
	 */
	public static int countByAccount(Account account) {
		// Historic rows are included in this count.
		return DB.find(OpenPayment.class).where().eq("account", account).findCount();
	}

	/**
	 * Deletes all open payments for an account.
	 * 
	 * @param account
	 *            the account
	 * @return the number of payments deleted
	 */
	public static int deleteAll(Account account) {
		// This removes every row of the account, historic ones included, without checking locks.
		Update<OpenPayment> delete = DB.createUpdate(OpenPayment.class, "DELETE FROM OpenPayment WHERE account=:account");
		delete.setParameter("account", account.getId());
		return delete.execute();
	}

	/**
	 * @param bank
	 *            the bank
	 * @return the count of open payments for a bank
	 */
	public static int getOpenPaymentsCount(BankSettings bank) {
		// Historic rows are included in this count.
		return DB.find(OpenPayment.class).where().eq("bank", bank).findCount();
	}

	/**
	 * Deletes all open payments for a bank.
	 * 
	 * @param bank
	 *            the bank
	 * @return the number of payments deleted
	 */
	public static int deleteAll(BankSettings bank) {
		Update<OpenPayment> delete = DB.createUpdate(OpenPayment.class, "DELETE FROM OpenPayment WHERE bank=:bank");
		delete.setParameter("bank", bank.getBankId());
		return delete.execute();
	}

	/**
	 * Deletes open payments in a given folder.
	 * 
	 * @param user
	 *            the user
	 * @param folder
	 *            the selected folder
	 * @param usePermission
	 *            if true, only open payment for accounts assigned/permitted to
	 *            the user will be deleted, if false, all open payments of all
	 *            accounts of the bank(s) will be deleted.
	 * @param nonSalaryOnly
	 *            if true, exclude all payments with salaryPayment=true (these
	 *            are placed in the salaries folder and is needed because the
	 *            salaries folder is a virtual folder)
	 */
	public static void deleteByFolder(User user, PaymentFolder folder, boolean usePermission, boolean nonSalaryOnly) {
		Query<OpenPayment> query = getDefaultQuery(user, folder, usePermission, nonSalaryOnly);
		List<Integer> listToDelete = new ArrayList<>();
		// Ids are collected first, so the delete runs only after the streaming query has finished.
		query.findEach((op) -> listToDelete.add(op.getId()));
		EbeanHelper.deleteById(OpenPayment.class, listToDelete);
	}

	/**
	 * Gets the user that is currently locking these payments.
	 * <p>
	 * If several users lock the payments, the first one found is returned.
	 * </p>
	 * 
	 * @param payments
	 *            the payments
	 * @return the locking user, or null if no locking user exists
	 */
	public static User getLockingUser(Collection<OpenPayment> payments) {
		List<Integer> idList = new ArrayList<>();
		Iterator<OpenPayment> it = payments.iterator();
		int i = 0;
		// Query in batches of 900 ids.
		while (it.hasNext()) {
			i++;
			idList.add(it.next().getId());
			// The count i tracks the size of the current batch only. It is reset with a fresh list
			// after each full batch that found no locker.
			if (i == EbeanHelper.BATCH_SIZE) {
				User lockingUser = getLockingUser(idList);
				// Found locking user. No need to continue.
				if (lockingUser != null) {
					return lockingUser;
				}
				// No locking user but continue.
				i = 0;
				idList = new ArrayList<>();
			}
		}
		// This queries the leftover partial batch. When the collection size is an exact multiple
		// of BATCH_SIZE, or the collection is empty, this list is empty.
		return getLockingUser(idList);
	}

	private static User getLockingUser(List<Integer> idList) {
		// No ordering is applied, so when several rows are locked, which locker is returned is not
		// defined.
		Expression dbExpr = Expr.and(Expr.in("id", idList), Expr.isNotNull("lockingUser"));
		List<OpenPayment> paymentList = DB.find(OpenPayment.class).where(dbExpr).findList();
		if (paymentList != null && paymentList.size() > 0) {
			return paymentList.get(0).getLockingUser();
		}
		return null;
	}

	/**
	 * Reloads an open payment.
	 * 
	 * @param openPayment
	 *            the open payment
	 * @return the up to date open payment instance
	 */
	@SuppressWarnings("deprecation")
	public static OpenPayment reload(OpenPayment openPayment) {
		// The id is unboxed for findById, so the payment must already be saved.
		return findById(openPayment.getId());
	}

	/**
	 * Finds an open payment by id.
	 * 
	 * @param id
	 *            the id
	 * @return the open payment with the given id
	 */
	public static OpenPayment findById(int id) {
		return DB.find(OpenPayment.class).where().eq("id", id).findOne();
	}

	/**
	 * Locks the payment by the specified user.
	 * 
	 * @param user
	 *            the user
	 * @param payment
	 *            the payment
	 */
	public static void lockPayment(User user, OpenPayment payment) {
		// The lock is set unconditionally and replaces any existing locker, unlike lockPayments,
		// which only takes unlocked rows.
		Update<OpenPayment> update = DB.createUpdate(OpenPayment.class,
				"UPDATE OpenPayment SET lockingUser = :userId WHERE id = :paymentId");
		update.set("userId", user.getId());
		update.set("paymentId", payment.getId());
		update.execute();
	}

	/**
	 * Unlocks the payment.
	 * 
	 * @param payment
	 *            the payment
	 * @return the number of rows updated
	 */
	public static int unlockPayment(OpenPayment payment) {
		Update<OpenPayment> update = DB.createUpdate(OpenPayment.class,
				"UPDATE OpenPayment SET lockingUser = NULL WHERE lockingUser IS NOT NULL AND id = :paymentId");
		update.set("paymentId", payment.getId());
		return update.execute();
	}

	/**
	 * Locks all the payments to be locked by the specified user.
	 * 
	 * @param user
	 *            the user
	 * @param payments
	 *            the payments
	 * @return true, if successful, false if some other user has already locked
	 *         one of the payments to be locked
	 */
	public static boolean lockPayments(User user, Collection<OpenPayment> payments) {
		List<Integer> lockIdList = new ArrayList<>();
		for (OpenPayment payment : payments) {
			lockIdList.add(payment.getId());
		}
		int expectedCount = lockIdList.size();
		int i = 0;
		// All batches share one transaction. An early return false leaves the try block without
		// commit, and Ebean rolls back an uncommitted transaction on close, so either every
		// payment is locked or none is.
		try (Transaction transactionScope = DB.beginTransaction()) {
			// Lock in batches of 900 ids.
			while (i < expectedCount) {
				// The strict less-than sends a final batch of exactly BATCH_SIZE ids to the else
				// branch. With a BATCH_SIZE of 900 and 1,900 ids, the batches are 0 to 900, 900 to
				// 1800, then 1800 to 1900. An empty collection skips the loop and returns true.
				if (i + EbeanHelper.BATCH_SIZE < expectedCount) {
					if (!lock(user, lockIdList.subList(i, i + EbeanHelper.BATCH_SIZE))) {
						return false;
					}
				} else {
					// When every id fits in one batch, the whole list is passed rather than a
					// sublist view.
					if (i == 0) {
						if (!lock(user, lockIdList)) {
							return false;
						}
					} else {
						if (!lock(user, lockIdList.subList(i, expectedCount))) {
							return false;
						}
					}
				}
				i = i + EbeanHelper.BATCH_SIZE;

			}
			transactionScope.commit();

		}
		return true;
	}

	private static boolean lock(User user, List<Integer> lockIdList) {
		Update<OpenPayment> update = DB.createUpdate(OpenPayment.class,
				"UPDATE OpenPayment SET lockingUser = :userId WHERE id in (:list) AND lockingUser IS NULL");
		update.set("userId", user.getId());
		update.set("list", lockIdList);
		// The row count must equal the list size for the batch to count as locked. Rows already
		// locked by anyone, including this same user, ids that no longer exist and duplicate ids
		// all lower the count, so any of them makes the batch fail.
		if (update.execute() != lockIdList.size()) {
			return false;
		}
		return true;
	}

	/**
	 * Unlocks a collection of open payments.
	 * 
	 * @param payments
	 *            the payments
	 * @return the number of rows updated
	 */
	public static int unlockPayments(Collection<OpenPayment> payments) {
		List<Integer> lockIdList = new ArrayList<>();
		for (OpenPayment payment : payments) {
			lockIdList.add(payment.getId());
		}
		int expectedCount = lockIdList.size();
		int i = 0;
		int updated = 0;
		// Unlock in batches of 900 ids.
		while (i < expectedCount) {
			if (i + EbeanHelper.BATCH_SIZE < expectedCount) {
				// Unlocking is not transactional. Each batch commits on its own, and rows that
				// were not locked add nothing to the returned total.
				updated = updated + unlock(lockIdList.subList(i, i + EbeanHelper.BATCH_SIZE));
			} else {
				if (i == 0) {
					updated = updated + unlock(lockIdList);
				} else {
					updated = updated + unlock(lockIdList.subList(i, expectedCount));
				}
			}
			i = i + EbeanHelper.BATCH_SIZE;
		}
		return updated;
	}

	private static int unlock(List<Integer> lockIdList) {
		Update<OpenPayment> update = DB.createUpdate(OpenPayment.class,
				"UPDATE OpenPayment SET lockingUser = NULL WHERE lockingUser IS NOT NULL AND id in (:list)");
		update.set("list", lockIdList);
		return update.execute();
	}

	/**
	 * Unlocks all locked open payments.
	 * 
	 * @return the number of rows updated
	 */
	public static int unlockPayments() {
		return DB.createUpdate(OpenPayment.class, "UPDATE OpenPayment SET lockingUser = NULL WHERE lockingUser IS NOT NULL")
			.execute();
	}

	/**
	 * Clears locks that were created by the specified user.
	 * 
	 * @param user
	 *            the user
	 * @return the number of rows updated
	 */
	public static int unlockPayments(User user) {
		// Only locks held by this user are cleared.
		Update<OpenPayment> update = DB.createUpdate(OpenPayment.class, "UPDATE OpenPayment SET lockingUser = NULL WHERE lockingUser = :user");
		update.setParameter("user", user.getId());
		return update.execute();
	}

	/**
	 * Unlocks open payments for a list of banks.
	 * 
	 * @param bankList
	 *            the list of banks
	 * @return the number of rows updated
	 */
	public static int unlockPaymentsForBanks(Collection<Integer> bankList) {
		// Locks are cleared whatever user holds them. The collection contains bank ids.
		Update<OpenPayment> update = DB.createUpdate(OpenPayment.class, "UPDATE OpenPayment SET lockingUser = NULL WHERE bank in (:banks)");
		update.setParameter("banks", bankList);
		return update.execute();
	}

	/**
	 * Update OpenPayment set fileType and OrderType for Payments corresponding
	 * to the Parameters. Return the count of changed Entries.
	 * 
	 * @param bankSettings
	 *            the BankSettings for this payment
	 * @param pmtType
	 *            the Payment Type
	 * @param fileType
	 *            the fileType to set
	 * @param orderType
	 *            the OrderType
	 * @return count of changed entries.
	 */
	public static int updateFileTypeAndOrderType(BankSettings bankSettings, PmtType pmtType, String fileType, String orderType) {
		// This has no version filter, so historic rows of that bank and payment type are changed
		// as well.
		Update<OpenPayment> update = DB.createUpdate(OpenPayment.class,
				"UPDATE OpenPayment SET fileType =:p1, orderType =:p2 WHERE pmtType =:p3 AND bank =:p4");
		update.setParameter("p1", fileType);
		update.setParameter("p2", orderType);
		update.setParameter("p3", pmtType);
		update.setParameter("p4", bankSettings.getBankId());
		return update.execute();
	}

	/**
	 * Gets the number of open payments associated with a particular currency,
	 * folder and salary payment status.
	 * 
	 * @param user
	 *            the user
	 * @param folder
	 *            the selected folder
	 * @param currency
	 *            the currency to search for
	 * @param usePermission
	 *            if true, only open payment for accounts assigned/permitted to
	 *            the user will be counted, if false, all open payments of all
	 *            accounts of the bank(s) will be counted.
	 * @param nonSalaryOnly
	 *            if true, exclude all payments with salaryPayment=true (these
	 *            are placed in the salaries folder and is needed because the
	 *            salaries folder is a virtual folder)
	 * @return the number of open payments
	 */
	public static int countByCurrency(User user, PaymentFolder folder, String currency, boolean usePermission, boolean nonSalaryOnly) {
		return getDefaultQuery(user, folder, usePermission, nonSalaryOnly).where()
			.eq("amountCurrency", currency).findCount();
	}

	/**
	 * Gets the sum (total amount) of open payments.
	 * 
	 * @param user
	 *            the user
	 * @param folder
	 *            the open payment folder to search
	 * @param currency
	 *            the currency to search for
	 * @param usePermission
	 *            if true, only open payment for accounts assigned/permitted to
	 *            the user will be counted, if false, all open payments of all
	 *            accounts of the bank(s) will be counted.
	 * @param nonSalaryOnly
	 *            if true, exclude all payments with salaryPayment=true (these
	 *            are placed in the salaries folder and is needed because the
	 *            salaries folder is a virtual folder)
	 * @return the sum
	 */
	@SuppressWarnings("deprecation")
	public static BigDecimal sumAmount(User user, PaymentFolder folder, String currency, boolean usePermission,
			boolean nonSalaryOnly) {
		// Only rows with version 1 are summed, which is a narrower filter than the not-HISTORIC
		// check in getDefaultQuery.
		StringBuilder buf = new StringBuilder("select sum(amount) as total_amount from pmt_open where version=1 and amount_currency = :currency");
		// A folder without an id that is not NULL_FOLDER adds no folder filter, so every folder is
		// summed.
		if (folder != null && folder.getId() != null) {
			buf.append(" and folder_id = ").append(folder.getId());
		} else if (PaymentFolder.NULL_FOLDER.equals(folder)) {
			buf.append(" and folder_id is null");
		}

		if (nonSalaryOnly) {
			// The :param1 placeholder is only present when nonSalaryOnly is set. Its binding below
			// must stay under the same condition.
			buf.append(" and (salary_payment is null or salary_payment = :param1)");
		}

		if (usePermission) {
			String orderTypePredicate = OrderType.buildRawExpressionForOrderTypePermissions(user, "bank_id", "order_type",
					"file_type", "account_id");
			// A null predicate means the user holds no matching permission, so nothing is summed.
			if (orderTypePredicate == null) {
				return BigDecimal.ZERO;
			}
			buf.append(" and (").append(orderTypePredicate).append(')');
			String accountPredicate = Account.buildRawExpressionForAccountPermission(user, "bank_id", "account_id");
			if (accountPredicate == null) {
				return BigDecimal.ZERO;
			}
			buf.append(" and ").append(accountPredicate);
		} else {
			// no permissions
			List<BankUser> users = BankUser.findBanksForUser(user);
			if (users.size() == 0) {
				// no banks, no payments
				return BigDecimal.ZERO;
			} else if (users.size() == 1) {
				// easy if there is one bank
				buf.append(" and bank_id = ").append(users.get(0).getBank().getBankId());
			} else {
				// several banks
				buf.append(" and bank_id in (");
				for (int i = 0; i < users.size(); i++) {
					if (i > 0) {
						buf.append(", ");
					}
					buf.append(users.get(i).getBank().getBankId());
				}
				buf.append(')');

			}
		}
		SqlQuery query = DB.createSqlQuery(buf.toString());
		query.setParameter("currency", currency);
		if (nonSalaryOnly) {
			query.setParameter("param1", Boolean.FALSE);
		}
		SqlRow row = query.findOne();
		if (row == null) {
			// A SQL SUM over no matching rows still returns one row whose total is null. So an
			// empty match yields null, while the permission and no-bank paths return
			// BigDecimal.ZERO.
			return null;
		}
		return row.getBigDecimal("total_amount");
	}

	/**
	 * Default query for open payment requests.
	 * 
	 * @param user
	 *            the user
	 * @param folder
	 *            the selected folder
	 * @param usePermission
	 *            if true, only open payment for accounts assigned/permitted to
	 *            the user will be counted, if false, all open payments of all
	 *            accounts of the bank(s) will be counted.
	 * @param nonSalaryOnly
	 *            if true, exclude all payments with salaryPayment=true (these
	 *            are placed in the salaries folder and is needed because the
	 *            salaries folder is a virtual folder)
	 * @return the query
	 */
	public static Query<OpenPayment> getDefaultQuery(User user, PaymentFolder folder, boolean usePermission,
			boolean nonSalaryOnly) {
		// Results are ordered by account name, then by id, which keeps rows of one account
		// together.
		Query<OpenPayment> query = DB.find(OpenPayment.class).orderBy("account.name, id");

		// A folder with no id that is not NULL_FOLDER adds no folder condition, so all folders
		// match.
		if (folder != null && folder.getId() != null) {
			query.where().eq("folder", folder);
		} else if (PaymentFolder.NULL_FOLDER.equals(folder)) {
			query.where().isNull("folder");
		}

		if (nonSalaryOnly) {
			query.where().or(Expr.isNull("salaryPayment"), Expr.eq("salaryPayment", false));
		}

		query.where().ne("version", Version.HISTORIC);

		// The bank list is only used when permissions are not applied.
		List<BankSettings> banks = new ArrayList<>();
		for (BankUser bankUser : BankUser.findBanksForUser(user)) {
			banks.add(bankUser.getBank());
		}

		if (usePermission) {
			Expression paymentPred = OrderType.buildExpressionForOrderTypePermissions(user, "bank", "orderType", "fileType",
					"account");
			if (paymentPred == null) {
				// The bank relation is declared non-optional, so an is-null test on it matches no
				// rows. This returns an always-empty query while keeping the caller's Query type.
				return query.where(Expr.isNull("bank"));
			}
			Expression accountPred = Account.buildExpressionForAccountPermissions(user, "account");
			if (accountPred == null) {
				return query.where(Expr.isNull("bank"));
			}
			Expression manualAccountWithoutRestriction = Account.buildExpressionForManualAccountPermissions(user, "account");
			// Rows matching the manual-account expression are included even when they fail both
			// the order-type and the account predicates.
			query.where().or(manualAccountWithoutRestriction, Expr.and(paymentPred, accountPred));
		} else {
			// no permissions
			if (banks.size() == 0) {
				return query.where(Expr.isNull("bank"));
			}
			if (banks.size() == 1) {
				query.where().eq("bank", banks.get(0));
			} else {
				query.where().in("bank", banks);
			}
		}
		return query;
	}

	/**
	 * Deletes the given payments.
	 * 
	 * @param user
	 *            the user responsible for the update
	 * @param payments
	 *            the payments
	 */
	public static void deletePayments(User user, Collection<OpenPayment> payments) {
		List<Integer> idList = new ArrayList<>();
		for (OpenPayment payment : payments) {
			idList.add(payment.getId());
		}
		// Both deletes run in one transaction. The second removes the rows whose business_id
		// refers to one of the given ids, so historic entries go together with the current rows.
		try (Transaction transactionScope = DB.beginTransaction()) {
			String baseQuery = "delete from pmt_open where id in (?)";
			EbeanHelper.executeUpdateWithList(baseQuery, idList);
			baseQuery = "delete from pmt_open where business_id in (?)";
			EbeanHelper.executeUpdateWithList(baseQuery, idList);

			transactionScope.commit();

		}
	}

	/**
	 * Returns the recipient and its account number. For the case where there
	 * are more than one account number for a given recipient only, the recipient
	 * is printed.
	 * 
	 * @param payment
	 *            the payment
	 * @param lookupRecipient
	 *            True if PaymentRecipients should be searched
	 * @param onlyMandates
	 *            True only to lookup Mandates
	 * @return the recipient name and its account number
	 */
	public static String getRecipientWithAccountNumber(OpenPayment payment, boolean lookupRecipient, boolean onlyMandates) {
		return getRecipientWithAccountNumber(payment.getRecipient(), payment.isCredit(), payment.getAccount(),
				lookupRecipient, onlyMandates);
	}

	/**
	 * Returns the recipient and its account number. For the case where there
	 * are more than one account number for a given recipient only, the recipient
	 * is printed.
	 * 
	 * @param recipient
	 *            the payment recipient
	 * @param isCredit
	 *            True if it is a credit payment
	 * @param account
	 *            the payment account
	 * @param lookupRecipient
	 *            True if PaymentRecipients should be searched
	 * @param onlyMandates
	 *            True only to lookup Mandates
	 * @return the recipient name and its account number
	 */
	public static String getRecipientWithAccountNumber(String recipient, boolean isCredit, Account account, boolean lookupRecipient,
			boolean onlyMandates) {
		if (lookupRecipient) {
			// The account must not be null when lookupRecipient is true.
			Tenant tenant = account.getBank().getTenant();

			List<PaymentType> paymentTypes = new ArrayList<>();
			paymentTypes.add(PaymentType.MANDATE);
			// Mandates are always searched. SEPA recipients are added for credit payments, or
			// whenever onlyMandates is false.
			if (isCredit || !onlyMandates) {
				paymentTypes.add(PaymentType.SEPA);
			}
			List<PaymentRecipient> paymentRecipients = PaymentRecipient.findRecipientByName(paymentTypes, recipient, tenant);
			// Only an unambiguous single match adds an account number. Zero or several matches, or
			// a match without a number, return the bare name.
			if (paymentRecipients != null && paymentRecipients.size() == 1) {
				String accountNumber = paymentRecipients.get(0).getAccountNumber();
				if (accountNumber != null) {
					return recipient + " (" + IbanUtil.formatIfIBAN(accountNumber) + ")";
				}
			}
		}
		return recipient;
	}

	/**
	 * Sets all open payments in folder to null
	 * 
	 * @param folder
	 *            the folder
	 * 
	 * @return the number of rows updated
	 */
	public static int removeFolderReferences(PaymentFolder folder) {
		// This clears the folder on every row in the folder, including historic ones.
		Update<OpenPayment> update = DB.createUpdate(OpenPayment.class, "UPDATE OpenPayment SET folder = null WHERE folder=:folder");
		update.setParameter("folder", folder.getId());
		return update.execute();
	}
}
