/*
 * Persists periodic payment orders in table pmt_periodic as a versioned history-log entity, and
 * offers static queries that count, sum, move and delete them. Visibility rules live in
 * getDefaultQuery, which filters by folder, salary flag and non-historic version, then restricts
 * rows either by order-type and account permissions or by the user's banks. The count,
 * currency-count and deleteByFolder methods build on that query, while sumAmount repeats the same
 * steps as raw SQL over column names. The fileType column holds either a plain file type or a
 * value matching the BTF pattern, and separate getters expose each view. Every property read and
 * write goes through accessors that report a fixed property index to the Ebean intercept (0–9
 * inherited, 10–32 declared here), so lazy loading and change tracking see it.
 */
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
import io.ebean.bean.EntityBean;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Each row is one version of a periodic payment: rows marked Version.HISTORIC are old versions,
 * and most queries here exclude them with a ne("version", HISTORIC) condition.
 */
@Entity
@Table(name = "pmt_periodic")
public class PeriodicPayment extends HistoryLog implements EntityBean {
	
	/**
	 * Owning bank, required by the mapping; it drives the bank-based visibility filter and the
	 * bulk updates and deletes keyed on the bank id.
	 */
	@ManyToOne(optional = false)
	private BankSettings bank;
	/**
	 * Debit account, optional in the mapping; getRecipientWithAccountNumber dereferences it when
	 * showRecipientName is true, and getOrderTypeOrBtf reads its bank's protocol version.
	 */
	@ManyToOne
	private Account account;

	/**
	 * Payment kind; updateFileTypeAndOrderType selects rows by it together with the bank.
	 */
	private PmtType pmtType;

	/**
	 * Order type of at most three characters; getOrderTypeOrBtf and getOrderTypeOrFileType fall
	 * back to it when no usable file type or BTF value applies.
	 */
	@Column(length=3)
	@Index(name="ix_pmt_periodic_order_type")
	private String orderType;
	
	/**
	 * Holds either a plain file type or a value matching RegularExpressions.BTF_SERVICE_PATTERN,
	 * so read it through getFileType, getBTF or getFileTypeOrBTF depending on which kind is
	 * wanted.
	 */
	@Column(length=50)
	@Index(name="ix_pmt_periodic_file_type")
	private String fileType;
	
	/**
	 * Nullable; isCredit reports null as false.
	 */
	@Column(name="is_credit")
	private Boolean credit;
	
	/**
	 * Nullable; isUrgent reports null as false.
	 */
	@Column(name="is_urgent")
	private Boolean urgent;
	
	/**
	 * Originator name, up to 70 characters; its setter does not truncate.
	 */
	@Column(length=70)
	private String originator;
	
	/**
	 * Recipient name; getRecipientWithAccountNumber uses it to look up a stored recipient by name.
	 */
	@Column(length=70)
	private String recipient;
	
	@Column(length=40)
	private String recipientAccount;

	/**
	 * Up to 38 digits with 3 after the decimal point; sumAmount totals it per currency.
	 */
	@Column(precision=38, scale=3)
	private BigDecimal amount;
	
	/**
	 * Currency code of three characters; countByCurrency and sumAmount filter on it.
	 */
	@Column(length=3)
	private String amountCurrency;
	
	/**
	 * setPurpose cuts longer input to this 140-character limit before storing.
	 */
	@Column(length=140)
	private String purpose;
	
	/**
	 * setPurposeReference cuts longer input to this 140-character limit before storing.
	 */
	@Column(length=140)
	private String purposeReference;
	
	/**
	 * Stored in column exec_ival and declared not null, so a payment needs an interval before it
	 * can be saved.
	 */
	@Column(name="exec_ival", nullable=false)
	private ExecutionInterval executionInterval;
	
	/**
	 * Schedule dates are java.sql.Date values; this class only stores them and computes none from
	 * another.
	 */
	private Date firstExecutionDate;
	private Date lastExecutionDate;
	private Date previousExecutionDate;
	private Date nextExecutionDate;
	
	/**
	 * Binary payment content in a large-object column; the accessors store and return the given
	 * array reference without copying.
	 */
	@Lob
	private byte[] paymentData;
	
	/**
	 * Free purpose text of up to 150 characters; unlike purpose, its setter does not truncate.
	 */
	@Column(length=150)
	private String genericPurpose;
	
	/**
	 * Optional folder; null means the payment is in no folder, which getDefaultQuery and sumAmount
	 * select when passed PaymentFolder.NULL_FOLDER.
	 */
	@ManyToOne
	private PaymentFolder folder;
	
	/**
	 * Flag if this is a salary payment; null and false are handled identically.
	 */
	private Boolean salaryPayment;
	
	/**
	 * Public no-arg constructor needed by JPA entity instantiation and used by _ebean_newInstance.
	 */
	public PeriodicPayment() {
	}

	/* (non-Javadoc)
	 * @see de.garvovio.banking.database.vo.HistoryLog#confirm(de.garvovio.banking.database.vo.User, java.lang.Integer, java.lang.Integer)
	 */
	@Override
	public void confirm(User user, Integer id, Integer businessId) {
	}

	/* (non-Javadoc)
	 * @see de.garvovio.banking.database.vo.HistoryLog#discard(de.garvovio.banking.database.vo.User, java.lang.Integer, java.lang.Integer)
	 */
	@Override
	public void discard(User user, Integer id, Integer businessId) {
	}
	
	/**
	 * Reloads this entry from the database by its id; an entry that has no id yet gives null.
	 */
	@Override
	public HistoryLog findOriginalEntry() {
		if(getId() != null) {
			return DB.find(PeriodicPayment.class, getId());
		} else
			return null;
	}

	/**
	 * Always returns null; older versions are reached through findHistoricEntries instead.
	 */
	@Override
	public HistoryLog findHistoricEntry() {
		return null;
	}
	
	/**
	 * Selects every row sharing this entry's businessId, or the row with this entry's id when
	 * businessId is null. Only rows created after MIGRATION_DATE are kept, newest first. The query
	 * is returned unexecuted so callers can list, count or page it.
	 */
	public Query<PeriodicPayment> findHistoricEntries() {
		ExpressionList<PeriodicPayment> exprL;
		if(_ebean_get_businessId() != null) 
			exprL = DB.find(PeriodicPayment.class).where().eq("businessId", _ebean_get_businessId());
		else
			exprL = DB.find(PeriodicPayment.class).where().eq("id", getId()); 
		exprL.where().gt("created", MIGRATION_DATE);
		exprL.orderBy().desc("created");
		return exprL.query();
	}

	/**
	 * Returns null when no row has that id; historic rows are not excluded.
	 */
	public static PeriodicPayment findById(Integer id) {
		return DB.find(PeriodicPayment.class).where().eq("id", id).findOne();
	}
	
	/**
	 * Counts every row of the account, historic versions included.
	 */
	public static int countByAccount(Account account) {
		return DB.find(PeriodicPayment.class).where().eq("account", account).findCount();
	}

	/**
	 * Determine the total number of periodic payments for the specified folder.
	 */
	public static int getTotalPeriodicPaymentsCount(PaymentFolder folder) {
		// exclude the historic versions
		return DB.find(PeriodicPayment.class).where().eq("folder", folder).where().ne("version", Version.HISTORIC).findCount();
	}

	/**
	 * Walks all payment entries having a historic version within the given folder, finds the current
	 * version of each and uses that entry's folder as the payment entry's folder (or none if there is no
	 * current version).
	 */
	public static void changeHistoricPaymentsInFolder(PaymentFolder folder) {
		// Historic rows whose folder is the given folder; current versions in it are not touched.
		List<PeriodicPayment> historicPayments = DB.find(PeriodicPayment.class).where().eq("folder", folder).where().eq("version", Version.HISTORIC).findList();
		for(PeriodicPayment pp : historicPayments) {
			// The current version is the row whose id equals the historic row's businessId. If
			// that row exists, the historic row follows it into its folder; otherwise the historic
			// row is detached from any folder.
			PeriodicPayment current = findById(pp.getBusinessId());
			if(current != null)
				pp.setFolder(current.getFolder());
			else
				pp.setFolder(null);
			// Each row is saved on its own; this method opens no transaction around the loop.
			DB.save(pp);
		}
	}
	
	/**
	 * Bulk delete through an ORM statement naming the bean and property, with the account's id
	 * bound. It removes historic versions too, never calls the per-entity delete(user), and
	 * returns the number of rows removed.
	 */
	public static int deleteAll(Account account) {
		Update<PeriodicPayment> q = DB.createUpdate(PeriodicPayment.class, "DELETE FROM PeriodicPayment WHERE account=:account");
		q.setParameter("account", account.getId());
		return q.execute();
	}

	/**
	 * Sets folder to null on every row of the folder, historic rows included, and returns the
	 * number of rows changed.
	 */
	public static int removeFolderReferences(PaymentFolder folder) {
		Update<PeriodicPayment> q = DB.createUpdate(PeriodicPayment.class, "UPDATE PeriodicPayment SET folder = null WHERE folder=:folder");
		q.setParameter("folder", folder.getId());
		return q.execute();
	}
	
	/**
	 * Counts every row of the bank, historic versions included.
	 */
	public static int getNumberOfPeriodicPayments(BankSettings bank) {
		return DB.find(PeriodicPayment.class).where().eq("bank", bank).findCount();
	}
	
	/**
	 * Same bulk delete as the account variant, keyed on the bank's getBankId value.
	 */
	public static int deleteAll(BankSettings bank) {
		Update<PeriodicPayment> q = DB.createUpdate(PeriodicPayment.class, "DELETE FROM PeriodicPayment WHERE bank=:bank");
		q.setParameter("bank", bank.getBankId());
		return q.execute();
	}
	
	/**
	 * Rewrites fileType and orderType on every row of the bank with the given payment type,
	 * historic rows included, and returns the number of rows changed.
	 */
	public static int updateFileTypeAndOrderType(BankSettings bank, PmtType type, String fileType, String orderType) {
		Update<PeriodicPayment> q = DB.createUpdate(PeriodicPayment.class, "UPDATE PeriodicPayment SET fileType =:p1, orderType =:p2 WHERE pmtType =:p3 AND bank =:p4");
		q.setParameter("p1", fileType);
		q.setParameter("p2", orderType);
		q.setParameter("p3", type);
		q.setParameter("p4", bank.getBankId());
		return q.execute();
	}
	
	/**
	 * Find all non-historic periodic payment entities visible to the specified user. That also includes
	 * payments without a folder.
	 * 
	 * @param permissionBased
	 * restrict by order type and account permissions (true) or by the banks of the user (false)
	 * @param filterSalaryPayments
	 * exclude salary payments
	 */
	public static Query<PeriodicPayment> getDefaultQuery(User user, boolean permissionBased, boolean filterSalaryPayments) {
		// Passing null as folder adds no folder condition, so payments in any folder and in none
		// are included.
		return getDefaultQuery(user, null, permissionBased, filterSalaryPayments);
	}
	
	/**
	 * Runs the visibility query from getDefaultQuery as a count without loading entities.
	 */
	public static int getPeriodicPaymentsCount(User user, PaymentFolder folder, boolean permissionBased, boolean filterSalaryPayments) {
		return getDefaultQuery(user, folder, permissionBased, filterSalaryPayments).findCount();
	}
	
	/**
	 * Builds the visibility query sorted by account. Conditions are added in order: folder, salary
	 * flag, non-historic version, then either permissions or banks. Example: a user linked to
	 * banks A and B, with permissionBased false and folder null, gets rows whose version is not
	 * HISTORIC and whose bank is in (A, B).
	 */
	public static Query<PeriodicPayment> getDefaultQuery(User user, PaymentFolder folder, boolean permissionBased, boolean filterSalaryPayments) {
		Query<PeriodicPayment> exprL = DB.find(PeriodicPayment.class).orderBy("account");

		// A saved folder filters by equality, NULL_FOLDER selects rows without folder, and null or
		// any other folder without id adds no folder condition.
		if((folder != null) && (folder.getId() != null)) {
			exprL.where().eq("folder", folder);
		} else if(PaymentFolder.NULL_FOLDER.equals(folder)) {
			exprL.where().isNull("folder");
		}
		
		// A null salary flag counts as not a salary payment, so both null and false rows stay.
		if (filterSalaryPayments) {
			exprL.where().or(Expr.isNull("salaryPayment"), Expr.eq("salaryPayment", false));
		}

		exprL.where().ne("version", Version.HISTORIC);
		
		Expression acctExpr = null;
		Expression btfExpr = null;
		// The bank list is gathered before the branch but only the bank-based branch reads it.
		List<BankSettings> bankList = new ArrayList<BankSettings>();
		for(BankUser bu : BankUser.findBanksForUser(user))
			bankList.add(bu.getBank());
		
		// A row is visible when manual-account permissions allow it, or when both order-type and
		// account permissions allow it.
		if (permissionBased) {
			btfExpr = OrderType.buildExpressionForOrderTypePermissions(user, "bank", "orderType", "fileType", "account");
			if(btfExpr == null)
				return exprL.where(Expr.isNull("bank")); // just return the expression to force no entries on missing permissions
			acctExpr = Account.buildExpressionForAccountPermissions(user, "account");
			if(acctExpr == null)
				return exprL.where(Expr.isNull("bank")); // just return the expression to force no entries on missing permissions
			Expression exprMA = Account.buildExpressionForManualAccountPermissions(user, "account");
			exprL.where().or(exprMA, Expr.and(btfExpr, acctExpr));
		} else {
			// One bank uses an equality test, several banks an IN list.
			if(bankList.size() == 0)
				return exprL.where(Expr.isNull("bank")); // just return the expression to force no entries
			if(bankList.size() == 1)
				exprL.where().eq("bank", bankList.get(0));
			else
				exprL.where().in("bank", bankList);
		}

		return exprL;
	}
	
	/**
	 * Reads recipient, credit flag and account from the payment and delegates to the overload
	 * below.
	 */
	public static String getRecipientWithAccountNumber(PeriodicPayment payment, boolean showRecipientName, boolean mandateOnly) {
		return getRecipientWithAccountNumber(payment.getRecipient(), payment.isCredit(), payment.getAccount(), showRecipientName, mandateOnly);
	}
	
	/**
	 * Returns the recipient name, with the account number of a matching stored recipient appended.
	 * Example: recipient "R" with exactly one stored recipient of that name holding account number
	 * N gives "R (" + formatIfIBAN(N) + ")". Zero or several matches, a match without account
	 * number, or showRecipientName false leave the name unchanged.
	 */
	public static String getRecipientWithAccountNumber(String recipient, boolean isCredit, Account account, boolean showRecipientName, boolean mandateOnly) {
		String display = recipient;
		if(showRecipientName) {
			// The lookup is scoped to the tenant of the account's bank, so account must be
			// non-null here.
			Tenant tenant = account.getBank().getTenant();
			List<PaymentType> types = new ArrayList<PaymentType>();
			// Mandate recipients are always searched; SEPA recipients are added for credit
			// payments or when mandateOnly is false.
			types.add(PaymentType.MANDATE);
			if(isCredit || !mandateOnly)
				types.add(PaymentType.SEPA);

			List<PaymentRecipient> tmpRecipients = PaymentRecipient.findRecipientByName(types, recipient, tenant);
			if(tmpRecipients != null && tmpRecipients.size() == 1) {
				String tmpAccNum = tmpRecipients.get(0).getAccountNumber();
				if(tmpAccNum != null)
					display += " (" + IbanUtil.formatIfIBAN(tmpAccNum) + ")";
			}
		}
		return display;
	}
	
	/**
	 * Deletes through each entity's delete(user) inside one transaction. If any call throws,
	 * commit is skipped and closing the transaction in try-with-resources rolls back the deletions
	 * already made.
	 */
	public static void deletePayments(User user, Collection<PeriodicPayment> payments) {
		try (Transaction tx = DB.beginTransaction()) {
			for(PeriodicPayment pp : payments)
				pp.delete(user);
			tx.commit();
		} 
	}
	
	/**
	 * Count the number of periodic payment for a given currency visible to the specified user. That also includes
	 * payments without a folder.
	 */
	public static int countByCurrency(User user, String curr, boolean permissionBased, boolean filterSalaryPayments) {
		// Adds the currency condition to the folder-less visibility query and counts the rows.
		return getDefaultQuery(user, permissionBased, filterSalaryPayments).where(Expr.eq("amountCurrency", curr)).findCount();
	}
	
	/**
	 * Count the number of periodic payment for a given currency filtering for folder too
	 */
	public static int countByCurrency(User user, PaymentFolder folder, String curr, boolean permissionBased, boolean filterSalaryPayments) {
		// Same as the overload above, with getDefaultQuery's folder rule applied.
		return getDefaultQuery(user, folder, permissionBased, filterSalaryPayments).where(Expr.eq("amountCurrency", curr)).findCount();
	}
	
	/**
	 * Sum the amount for a given currency visible to the specified user. That also includes
	 * payments without a folder.
	 */
	public static BigDecimal sumAmount(User user, String curr, boolean permissionBased, boolean filterSalaryPayments) {
		// Null folder means no folder condition, as in getDefaultQuery.
		return sumAmount(user, null, curr, permissionBased, filterSalaryPayments);
	}
	
	/**
	 * Variant of sumAmount filtering for folder too
	 */
	public static BigDecimal sumAmount(User user, PaymentFolder folder, String curr, boolean permissionBased, boolean filterSalaryPayments) {
		// Raw SQL form of getDefaultQuery's rules over column names. It starts from rows of the
		// bound currency whose version column is not 2, and each later step appends one AND
		// condition.
		StringBuilder qString = new StringBuilder("select sum(amount) as total_amount from pmt_periodic where version <> 2 and amount_currency = :currency");

		if((folder != null) && (folder.getId() != null)) {
			// The folder id is written into the SQL as a number; NULL_FOLDER selects rows without
			// folder, and null adds no condition.
			qString.append(" and folder_id = ").append(folder.getId());
		} else if(PaymentFolder.NULL_FOLDER.equals(folder)) {
			qString.append(" and folder_id is null");
		}

		if (filterSalaryPayments) {
			// :param1 is bound to false below, so this keeps rows whose salary flag is null or
			// false.
			qString.append(" and (salary_payment is null or salary_payment = :param1)");
		}
		
		// Raw fragments from OrderType and Account are appended; both must hold, and either being
		// null ends the method with ZERO.
		if(permissionBased) {
			String btfExpr = OrderType.buildRawExpressionForOrderTypePermissions(user, "bank_id", "order_type", "file_type", "account_id");
			if(btfExpr == null)
				return BigDecimal.ZERO; // just return ZERO as we have no permission for any payment
			qString.append(" and (").append(btfExpr).append(')');
			
			String acctExpr = Account.buildRawExpressionForAccountPermission(user, "bank_id", "account_id");
			if(acctExpr == null)
				return BigDecimal.ZERO; // just return ZERO as we have no permission for any payment
			qString.append(" and ").append(acctExpr);
		} else {
			List<BankUser> bankList = BankUser.findBanksForUser(user);
			if(bankList.size() == 0)
				return BigDecimal.ZERO; // no banks, so no visible payments
			if(bankList.size() == 1) {
				// One bank gives an equality on bank_id with its getBankId value.
				qString.append(" and bank_id = ").append(bankList.get(0).getBank().getBankId());
			} else {
				// Several banks give an IN list, e.g. bank ids 3 and 7 produce " and bank_id in
				// (3, 7)".
				qString.append(" and bank_id in (");
				for(int i=0; i < bankList.size(); i++) {
					if(i > 0)
						qString.append(", ");
					qString.append(bankList.get(i).getBank().getBankId());
				}
				qString.append(')');
			}
		}
		
		// Parameters are bound only once the SQL text is complete.
		SqlQuery q = DB.createSqlQuery(qString.toString());
		q.setParameter("currency", curr);
		
		// Bound only when the salary clause added the :param1 placeholder.
		if (filterSalaryPayments) {
			q.setParameter("param1", Boolean.FALSE);
		}
		
		// An aggregate yields one row, and when no row matches, SUM gives SQL NULL, so the method
		// may return null. Missing permissions or banks return ZERO earlier instead.
		SqlRow res = q.findOne();
		if(res == null)
			return null;
		else
			return res.getBigDecimal("total_amount");
	}
	
	/**
	 * Delete all periodic regarding the specified folder. If folder is NULL_FOLDER this will delete all payments
	 * without a folder reference.
	 */
	public static void deleteByFolder(User user, PaymentFolder folder, boolean permissionBased, boolean filterSalaryPayments) {
		// Uses the visibility query, so a null folder adds no folder condition and every visible
		// non-historic payment is deleted. Rows are walked with findEach, only their ids are kept,
		// and EbeanHelper.deleteById removes them in one call.
		Query<PeriodicPayment> q = getDefaultQuery(user, folder, permissionBased, filterSalaryPayments);
		ArrayList<Integer> ids = new ArrayList<Integer>();
		q.findEach((pp) -> ids.add(pp.getId()));
		EbeanHelper.deleteById(PeriodicPayment.class, ids);
	}

	/**
	 * Public accessors delegate to the intercepting _ebean_get_ and _ebean_set_ methods, so lazy
	 * loading and change tracking apply.
	 */
	public BankSettings getBank() {
		return _ebean_get_bank();
	}

	public void setBank(BankSettings bank) {
		_ebean_set_bank(bank);
	}

	public Account getAccount() {
		return _ebean_get_account();
	}

	public void setAccount(Account account) {
		_ebean_set_account(account);
	}

	public PmtType getPmtType() {
		return _ebean_get_pmtType();
	}

	public void setPmtType(PmtType pmtType) {
		_ebean_set_pmtType(pmtType);
	}

	public String getOrderType() {
		return _ebean_get_orderType();
	}
	
	/**
	 * Returns the stored file type when set and not a BTF value, otherwise orderType. Example: a
	 * stored value matching BTF_SERVICE_PATTERN makes getFileType return null, so orderType is
	 * returned.
	 */
	public String getOrderTypeOrFileType() {
		if(getFileType() != null && !RegularExpressions.BTF_SERVICE_PATTERN.matches(getFileType()))
				return getFileType();
		return getOrderType();
	}

	public void setOrderType(String orderType) {
		_ebean_set_orderType(orderType);
	}

	/**
	 * Hides BTF values: a stored value matching the pattern gives null, any other value, including
	 * null, is returned as stored.
	 */
	public String getFileType() {
		if(_ebean_get_fileType() != null && RegularExpressions.BTF_SERVICE_PATTERN.matches(_ebean_get_fileType()))
			return null;
		return _ebean_get_fileType();
	}
	
	/**
	 * Returns the stored value unchanged, whichever kind it is.
	 */
	public String getFileTypeOrBTF() {
		return _ebean_get_fileType();
	}
	
	/**
	 * Counterpart of getFileType: returns the stored value only when it matches the BTF pattern,
	 * otherwise null.
	 */
	public String getBTF() {
		if(_ebean_get_fileType() != null && RegularExpressions.BTF_SERVICE_PATTERN.matches(_ebean_get_fileType()))
			return _ebean_get_fileType();
		else
			return null;
	}
	
	/** 
	 * In case the related account supports BTF the method returns the assigned BTF otherwise it simply returns the orderType.
	 */
	public String getOrderTypeOrBtf() {
		try {
			// Parses the fourth character of the bank's protocol version as one digit. A digit of
			// 5 or more returns getBTF, which can be null, and a lower digit returns orderType.
			int version = Integer.parseInt(_ebean_get_account().getBank().getProtocolVersion().substring(3, 4));
			if(version >= 5)
				return getBTF();
			else
				return _ebean_get_orderType();
		} catch (NumberFormatException | NullPointerException e) {
			return _ebean_get_orderType();
		}
	}

	public void setFileType(String fileType) {
		_ebean_set_fileType(fileType);
	}
	
	/**
	 * Unboxes the stored flag, treating null as false.
	 */
	public boolean isCredit() {
		if (_ebean_get_credit() == null) {
			return false;
		}

		return _ebean_get_credit();
	}

	/**
	 * Takes a primitive, so this setter cannot store null.
	 */
	public void setCredit(boolean credit) {
		_ebean_set_credit(credit);
	}
	
	/**
	 * Declared as Boolean but returns false for null, so callers never see null.
	 */
	public Boolean isUrgent() {
		if (_ebean_get_urgent() == null) {
			return false;
		}
		return _ebean_get_urgent();
	}

	public void setUrgent(boolean urgent) {
		_ebean_set_urgent(urgent);
	}

	public String getOriginator() {
		return _ebean_get_originator();
	}

	public void setOriginator(String originator) {
		_ebean_set_originator(originator);
	}

	public String getRecipient() {
		return _ebean_get_recipient();
	}

	public void setRecipient(String recipient) {
		_ebean_set_recipient(recipient);
	}

	public String getRecipientAccount() {
		return _ebean_get_recipientAccount();
	}

	public void setRecipientAccount(String recipientAccount) {
		_ebean_set_recipientAccount(recipientAccount);
	}

	public BigDecimal getAmount() {
		return _ebean_get_amount();
	}

	public void setAmount(BigDecimal amount) {
		_ebean_set_amount(amount);
	}

	public String getAmountCurrency() {
		return _ebean_get_amountCurrency();
	}

	public void setAmountCurrency(String amountCurrency) {
		_ebean_set_amountCurrency(amountCurrency);
	}

	public String getPurpose() {
		return _ebean_get_purpose();
	}

	public void setPurpose(String purpose) {
		// Keeps at most 140 characters, the column length; e.g. a 150-character text is stored as
		// its first 140 characters, and null is stored as null.
		if(purpose != null && purpose.length() > 140) {
			_ebean_set_purpose(purpose.substring(0, 140));
		} else {
			_ebean_set_purpose(purpose);
		}
	}

	public String getPurposeReference() {
		return _ebean_get_purposeReference();
	}

	public void setPurposeReference(String purposeReference) {
		// Same 140-character cut as setPurpose.
		if(purposeReference != null && purposeReference.length() > 140) {
			_ebean_set_purposeReference(purposeReference.substring(0, 140));
		} else {
			_ebean_set_purposeReference(purposeReference);
		}
	}

	public ExecutionInterval getExecutionInterval() {
		return _ebean_get_executionInterval();
	}

	public void setExecutionInterval(ExecutionInterval executionInterval) {
		_ebean_set_executionInterval(executionInterval);
	}

	public Date getFirstExecutionDate() {
		return _ebean_get_firstExecutionDate();
	}

	public void setFirstExecutionDate(Date firstExecutionDate) {
		_ebean_set_firstExecutionDate(firstExecutionDate);
	}

	public Date getLastExecutionDate() {
		return _ebean_get_lastExecutionDate();
	}

	public void setLastExecutionDate(Date lastExecutionDate) {
		_ebean_set_lastExecutionDate(lastExecutionDate);
	}

	public Date getPreviousExecutionDate() {
		return _ebean_get_previousExecutionDate();
	}

	public void setPreviousExecutionDate(Date previousExecutionDate) {
		_ebean_set_previousExecutionDate(previousExecutionDate);
	}

	public Date getNextExecutionDate() {
		return _ebean_get_nextExecutionDate();
	}

	public void setNextExecutionDate(Date nextExecutionDate) {
		_ebean_set_nextExecutionDate(nextExecutionDate);
	}

	public byte[] getPaymentData() {
		return _ebean_get_paymentData();
	}

	public void setPaymentData(byte[] paymentData) {
		_ebean_set_paymentData(paymentData);
	}

	public String getGenericPurpose() {
		return _ebean_get_genericPurpose();
	}

	public void setGenericPurpose(String genericPurpose) {
		_ebean_set_genericPurpose(genericPurpose);
	}

	public PaymentFolder getFolder() {
		return _ebean_get_folder();
	}

	public void setFolder(PaymentFolder folder) {
		_ebean_set_folder(folder);
	}

	/**
	 * Returns the raw value, which may be null; getDefaultQuery treats null like false.
	 */
	public Boolean getSalaryPayment() {
		return _ebean_get_salaryPayment();
	}

	public void setSalaryPayment(Boolean salaryPayment) {
		_ebean_set_salaryPayment(salaryPayment);
	}

	/**
	 * Execution rhythms, each with a short code; valueByCode maps a code back to its constant.
	 */
	public enum ExecutionInterval {
		MONTHLY("M1"),
		TWO_MONTHS("M2"),
		THREE_MONTHS("M3"),
		SIX_MONTHS("M6"),
		YEAR("M12"),
		MONTH_ULTIMO("U1"),
		QUARTER_ULTIMO("U3"),
		YEAR_ULTIMO("U12"),
		WEEKLY("W1"),
		TWO_WEEKS("W2");
		
		private final String code;
		private ExecutionInterval(String code) {
			this.code = code;
		}

		public String getCode() {
			return code;
		}
		
		/**
		 * Linear search over all constants; an unknown code or null gives null, since equals(null)
		 * is false.
		 */
		public static ExecutionInterval valueByCode(String code) {
			for(ExecutionInterval v : values()) {
				if(v.getCode().equals(code))
					return v;
			}
			return null;
		}
	}
	/**
	 * Property names in index order: positions 0–9 are the inherited HistoryLog properties, 10–32
	 * the ones declared here. Positions must match the indices used in the accessors and in every
	 * switch below.
	 */
	public static String[] _ebean_props = new String[]{
            "id", "businessId", "createdUser", "created", "confirmedUser", "confirmed", "version", "lockingUser", "deleted", "hasFourEyesChange", "bank", "account", "pmtType", "orderType", "fileType", "credit", "urgent", "originator", "recipient", "recipientAccount", "amount", "amountCurrency", "purpose", "purposeReference", "executionInterval", "firstExecutionDate", "lastExecutionDate", "previousExecutionDate", "nextExecutionDate", "paymentData", "genericPurpose", "folder", "salaryPayment"
    };
	/**
	 * Returns the shared static array itself, so callers must not modify it.
	 */
	public String[] _ebean_getPropertyNames() {
        return _ebean_props;
    }

    /**
     * An index outside 0–32 throws ArrayIndexOutOfBoundsException.
     */
    public String _ebean_getPropertyName(int _ebean_pos) {
        return _ebean_props[_ebean_pos];
    }

    /**
     * preGetter(10) lets the intercept load the property if needed before the field is read.
     */
    protected BankSettings _ebean_get_bank() {
        _ebean_intercept.preGetter(10);
        return this.bank;
    }

    /**
     * Reads the old value through the intercepting getter and passes old and new to preSetter, so
     * the change is recorded before the field is assigned.
     */
    protected void _ebean_set_bank(BankSettings v) {
        _ebean_intercept.preSetter(true, 10, _ebean_get_bank(), v);
        this.bank = v;
    }

    /**
     * Reads the field directly, with no loading or tracking.
     */
    protected BankSettings _ebean_getni_bank() {
        return this.bank;
    }

    /**
     * Assigns directly and marks property 10 as loaded without recording a change; used by
     * _ebean_setField.
     */
    protected void _ebean_setni_bank(BankSettings v) {
        this.bank = v;
        _ebean_intercept.setLoadedProperty(10);
    }

    /**
     * Same intercepting pattern as bank, at index 11.
     */
    protected Account _ebean_get_account() {
        _ebean_intercept.preGetter(11);
        return this.account;
    }

    protected void _ebean_set_account(Account v) {
        _ebean_intercept.preSetter(true, 11, _ebean_get_account(), v);
        this.account = v;
    }

    protected Account _ebean_getni_account() {
        return this.account;
    }

    protected void _ebean_setni_account(Account v) {
        this.account = v;
        _ebean_intercept.setLoadedProperty(11);
    }

    /**
     * Same pattern at index 12.
     */
    protected PmtType _ebean_get_pmtType() {
        _ebean_intercept.preGetter(12);
        return this.pmtType;
    }

    protected void _ebean_set_pmtType(PmtType v) {
        _ebean_intercept.preSetter(true, 12, _ebean_get_pmtType(), v);
        this.pmtType = v;
    }

    protected PmtType _ebean_getni_pmtType() {
        return this.pmtType;
    }

    protected void _ebean_setni_pmtType(PmtType v) {
        this.pmtType = v;
        _ebean_intercept.setLoadedProperty(12);
    }

    /**
     * Same pattern at index 13; the getters above read orderType through this method.
     */
    protected String _ebean_get_orderType() {
        _ebean_intercept.preGetter(13);
        return this.orderType;
    }

    protected void _ebean_set_orderType(String v) {
        _ebean_intercept.preSetter(true, 13, _ebean_get_orderType(), v);
        this.orderType = v;
    }

    protected String _ebean_getni_orderType() {
        return this.orderType;
    }

    protected void _ebean_setni_orderType(String v) {
        this.orderType = v;
        _ebean_intercept.setLoadedProperty(13);
    }

    /**
     * Same pattern at index 14; getFileType, getBTF and getFileTypeOrBTF all read through this
     * method.
     */
    protected String _ebean_get_fileType() {
        _ebean_intercept.preGetter(14);
        return this.fileType;
    }

    protected void _ebean_set_fileType(String v) {
        _ebean_intercept.preSetter(true, 14, _ebean_get_fileType(), v);
        this.fileType = v;
    }

    protected String _ebean_getni_fileType() {
        return this.fileType;
    }

    protected void _ebean_setni_fileType(String v) {
        this.fileType = v;
        _ebean_intercept.setLoadedProperty(14);
    }

    /**
     * Same pattern at index 15.
     */
    protected Boolean _ebean_get_credit() {
        _ebean_intercept.preGetter(15);
        return this.credit;
    }

    protected void _ebean_set_credit(Boolean v) {
        _ebean_intercept.preSetter(true, 15, _ebean_get_credit(), v);
        this.credit = v;
    }

    protected Boolean _ebean_getni_credit() {
        return this.credit;
    }

    protected void _ebean_setni_credit(Boolean v) {
        this.credit = v;
        _ebean_intercept.setLoadedProperty(15);
    }

    /**
     * Same pattern at index 16.
     */
    protected Boolean _ebean_get_urgent() {
        _ebean_intercept.preGetter(16);
        return this.urgent;
    }

    protected void _ebean_set_urgent(Boolean v) {
        _ebean_intercept.preSetter(true, 16, _ebean_get_urgent(), v);
        this.urgent = v;
    }

    protected Boolean _ebean_getni_urgent() {
        return this.urgent;
    }

    protected void _ebean_setni_urgent(Boolean v) {
        this.urgent = v;
        _ebean_intercept.setLoadedProperty(16);
    }

    /**
     * Same pattern at index 17.
     */
    protected String _ebean_get_originator() {
        _ebean_intercept.preGetter(17);
        return this.originator;
    }

    protected void _ebean_set_originator(String v) {
        _ebean_intercept.preSetter(true, 17, _ebean_get_originator(), v);
        this.originator = v;
    }

    protected String _ebean_getni_originator() {
        return this.originator;
    }

    protected void _ebean_setni_originator(String v) {
        this.originator = v;
        _ebean_intercept.setLoadedProperty(17);
    }

    /**
     * Same pattern at index 18.
     */
    protected String _ebean_get_recipient() {
        _ebean_intercept.preGetter(18);
        return this.recipient;
    }

    protected void _ebean_set_recipient(String v) {
        _ebean_intercept.preSetter(true, 18, _ebean_get_recipient(), v);
        this.recipient = v;
    }

    protected String _ebean_getni_recipient() {
        return this.recipient;
    }

    protected void _ebean_setni_recipient(String v) {
        this.recipient = v;
        _ebean_intercept.setLoadedProperty(18);
    }

    /**
     * Same pattern at index 19.
     */
    protected String _ebean_get_recipientAccount() {
        _ebean_intercept.preGetter(19);
        return this.recipientAccount;
    }

    protected void _ebean_set_recipientAccount(String v) {
        _ebean_intercept.preSetter(true, 19, _ebean_get_recipientAccount(), v);
        this.recipientAccount = v;
    }

    protected String _ebean_getni_recipientAccount() {
        return this.recipientAccount;
    }

    protected void _ebean_setni_recipientAccount(String v) {
        this.recipientAccount = v;
        _ebean_intercept.setLoadedProperty(19);
    }

    /**
     * Same pattern at index 20.
     */
    protected BigDecimal _ebean_get_amount() {
        _ebean_intercept.preGetter(20);
        return this.amount;
    }

    protected void _ebean_set_amount(BigDecimal v) {
        _ebean_intercept.preSetter(true, 20, _ebean_get_amount(), v);
        this.amount = v;
    }

    protected BigDecimal _ebean_getni_amount() {
        return this.amount;
    }

    protected void _ebean_setni_amount(BigDecimal v) {
        this.amount = v;
        _ebean_intercept.setLoadedProperty(20);
    }

    /**
     * Same pattern at index 21.
     */
    protected String _ebean_get_amountCurrency() {
        _ebean_intercept.preGetter(21);
        return this.amountCurrency;
    }

    protected void _ebean_set_amountCurrency(String v) {
        _ebean_intercept.preSetter(true, 21, _ebean_get_amountCurrency(), v);
        this.amountCurrency = v;
    }

    protected String _ebean_getni_amountCurrency() {
        return this.amountCurrency;
    }

    protected void _ebean_setni_amountCurrency(String v) {
        this.amountCurrency = v;
        _ebean_intercept.setLoadedProperty(21);
    }

    /**
     * Same pattern at index 22; truncation happens earlier in setPurpose, not here.
     */
    protected String _ebean_get_purpose() {
        _ebean_intercept.preGetter(22);
        return this.purpose;
    }

    protected void _ebean_set_purpose(String v) {
        _ebean_intercept.preSetter(true, 22, _ebean_get_purpose(), v);
        this.purpose = v;
    }

    protected String _ebean_getni_purpose() {
        return this.purpose;
    }

    protected void _ebean_setni_purpose(String v) {
        this.purpose = v;
        _ebean_intercept.setLoadedProperty(22);
    }

    /**
     * Same pattern at index 23; truncation happens earlier in setPurposeReference.
     */
    protected String _ebean_get_purposeReference() {
        _ebean_intercept.preGetter(23);
        return this.purposeReference;
    }

    protected void _ebean_set_purposeReference(String v) {
        _ebean_intercept.preSetter(true, 23, _ebean_get_purposeReference(), v);
        this.purposeReference = v;
    }

    protected String _ebean_getni_purposeReference() {
        return this.purposeReference;
    }

    protected void _ebean_setni_purposeReference(String v) {
        this.purposeReference = v;
        _ebean_intercept.setLoadedProperty(23);
    }

    /**
     * Same pattern at index 24.
     */
    protected ExecutionInterval _ebean_get_executionInterval() {
        _ebean_intercept.preGetter(24);
        return this.executionInterval;
    }

    protected void _ebean_set_executionInterval(ExecutionInterval v) {
        _ebean_intercept.preSetter(true, 24, _ebean_get_executionInterval(), v);
        this.executionInterval = v;
    }

    protected ExecutionInterval _ebean_getni_executionInterval() {
        return this.executionInterval;
    }

    protected void _ebean_setni_executionInterval(ExecutionInterval v) {
        this.executionInterval = v;
        _ebean_intercept.setLoadedProperty(24);
    }

    /**
     * Same pattern at index 25.
     */
    protected Date _ebean_get_firstExecutionDate() {
        _ebean_intercept.preGetter(25);
        return this.firstExecutionDate;
    }

    protected void _ebean_set_firstExecutionDate(Date v) {
        _ebean_intercept.preSetter(true, 25, _ebean_get_firstExecutionDate(), v);
        this.firstExecutionDate = v;
    }

    protected Date _ebean_getni_firstExecutionDate() {
        return this.firstExecutionDate;
    }

    protected void _ebean_setni_firstExecutionDate(Date v) {
        this.firstExecutionDate = v;
        _ebean_intercept.setLoadedProperty(25);
    }

    /**
     * Same pattern at index 26.
     */
    protected Date _ebean_get_lastExecutionDate() {
        _ebean_intercept.preGetter(26);
        return this.lastExecutionDate;
    }

    protected void _ebean_set_lastExecutionDate(Date v) {
        _ebean_intercept.preSetter(true, 26, _ebean_get_lastExecutionDate(), v);
        this.lastExecutionDate = v;
    }

    protected Date _ebean_getni_lastExecutionDate() {
        return this.lastExecutionDate;
    }

    protected void _ebean_setni_lastExecutionDate(Date v) {
        this.lastExecutionDate = v;
        _ebean_intercept.setLoadedProperty(26);
    }

    /**
     * Same pattern at index 27.
     */
    protected Date _ebean_get_previousExecutionDate() {
        _ebean_intercept.preGetter(27);
        return this.previousExecutionDate;
    }

    protected void _ebean_set_previousExecutionDate(Date v) {
        _ebean_intercept.preSetter(true, 27, _ebean_get_previousExecutionDate(), v);
        this.previousExecutionDate = v;
    }

    protected Date _ebean_getni_previousExecutionDate() {
        return this.previousExecutionDate;
    }

    protected void _ebean_setni_previousExecutionDate(Date v) {
        this.previousExecutionDate = v;
        _ebean_intercept.setLoadedProperty(27);
    }

    /**
     * Same pattern at index 28.
     */
    protected Date _ebean_get_nextExecutionDate() {
        _ebean_intercept.preGetter(28);
        return this.nextExecutionDate;
    }

    protected void _ebean_set_nextExecutionDate(Date v) {
        _ebean_intercept.preSetter(true, 28, _ebean_get_nextExecutionDate(), v);
        this.nextExecutionDate = v;
    }

    protected Date _ebean_getni_nextExecutionDate() {
        return this.nextExecutionDate;
    }

    protected void _ebean_setni_nextExecutionDate(Date v) {
        this.nextExecutionDate = v;
        _ebean_intercept.setLoadedProperty(28);
    }

    /**
     * Same pattern at index 29; the array reference itself is stored and returned.
     */
    protected byte[] _ebean_get_paymentData() {
        _ebean_intercept.preGetter(29);
        return this.paymentData;
    }

    protected void _ebean_set_paymentData(byte[] v) {
        _ebean_intercept.preSetter(true, 29, _ebean_get_paymentData(), v);
        this.paymentData = v;
    }

    protected byte[] _ebean_getni_paymentData() {
        return this.paymentData;
    }

    protected void _ebean_setni_paymentData(byte[] v) {
        this.paymentData = v;
        _ebean_intercept.setLoadedProperty(29);
    }

    /**
     * Same pattern at index 30.
     */
    protected String _ebean_get_genericPurpose() {
        _ebean_intercept.preGetter(30);
        return this.genericPurpose;
    }

    protected void _ebean_set_genericPurpose(String v) {
        _ebean_intercept.preSetter(true, 30, _ebean_get_genericPurpose(), v);
        this.genericPurpose = v;
    }

    protected String _ebean_getni_genericPurpose() {
        return this.genericPurpose;
    }

    protected void _ebean_setni_genericPurpose(String v) {
        this.genericPurpose = v;
        _ebean_intercept.setLoadedProperty(30);
    }

    /**
     * Same pattern at index 31.
     */
    protected PaymentFolder _ebean_get_folder() {
        _ebean_intercept.preGetter(31);
        return this.folder;
    }

    protected void _ebean_set_folder(PaymentFolder v) {
        _ebean_intercept.preSetter(true, 31, _ebean_get_folder(), v);
        this.folder = v;
    }

    protected PaymentFolder _ebean_getni_folder() {
        return this.folder;
    }

    protected void _ebean_setni_folder(PaymentFolder v) {
        this.folder = v;
        _ebean_intercept.setLoadedProperty(31);
    }

    /**
     * Same pattern at index 32, the last index in _ebean_props.
     */
    protected Boolean _ebean_get_salaryPayment() {
        _ebean_intercept.preGetter(32);
        return this.salaryPayment;
    }

    protected void _ebean_set_salaryPayment(Boolean v) {
        _ebean_intercept.preSetter(true, 32, _ebean_get_salaryPayment(), v);
        this.salaryPayment = v;
    }

    protected Boolean _ebean_getni_salaryPayment() {
        return this.salaryPayment;
    }

    protected void _ebean_setni_salaryPayment(Boolean v) {
        this.salaryPayment = v;
        _ebean_intercept.setLoadedProperty(32);
    }

    /**
     * Reads a property by index without interception: 0–9 use the inherited non-intercepting
     * getters, and 10–32 read the fields directly.
     */
    public Object _ebean_getField(int _ebean_idx) {
        switch (_ebean_idx) {
            case 0:
                return _ebean_getni_id();

            case 1:
                return _ebean_getni_businessId();

            case 2:
                return _ebean_getni_createdUser();

            case 3:
                return _ebean_getni_created();

            case 4:
                return _ebean_getni_confirmedUser();

            case 5:
                return _ebean_getni_confirmed();

            case 6:
                return _ebean_getni_version();

            case 7:
                return _ebean_getni_lockingUser();

            case 8:
                return _ebean_getni_deleted();

            case 9:
                return _ebean_getni_hasFourEyesChange();

            case 10:
                return this.bank;

            case 11:
                return this.account;

            case 12:
                return this.pmtType;

            case 13:
                return this.orderType;

            case 14:
                return this.fileType;

            case 15:
                return this.credit;

            case 16:
                return this.urgent;

            case 17:
                return this.originator;

            case 18:
                return this.recipient;

            case 19:
                return this.recipientAccount;

            case 20:
                return this.amount;

            case 21:
                return this.amountCurrency;

            case 22:
                return this.purpose;

            case 23:
                return this.purposeReference;

            case 24:
                return this.executionInterval;

            case 25:
                return this.firstExecutionDate;

            case 26:
                return this.lastExecutionDate;

            case 27:
                return this.previousExecutionDate;

            case 28:
                return this.nextExecutionDate;

            case 29:
                return this.paymentData;

            case 30:
                return this.genericPurpose;

            case 31:
                return this.folder;

            case 32:
                return this.salaryPayment;

        }
        // Reached only for an index outside 0–32.
        throw new RuntimeException("Invalid index " + _ebean_idx);
    }


    /**
     * Reads a property by index through the intercepting getters, so it can trigger loading just
     * like the named getters.
     */
    public Object _ebean_getFieldIntercept(int _ebean_idx) {
        switch (_ebean_idx) {
            case 0:
                return _ebean_get_id();

            case 1:
                return _ebean_get_businessId();

            case 2:
                return _ebean_get_createdUser();

            case 3:
                return _ebean_get_created();

            case 4:
                return _ebean_get_confirmedUser();

            case 5:
                return _ebean_get_confirmed();

            case 6:
                return _ebean_get_version();

            case 7:
                return _ebean_get_lockingUser();

            case 8:
                return _ebean_get_deleted();

            case 9:
                return _ebean_get_hasFourEyesChange();

            case 10:
                return _ebean_get_bank();

            case 11:
                return _ebean_get_account();

            case 12:
                return _ebean_get_pmtType();

            case 13:
                return _ebean_get_orderType();

            case 14:
                return _ebean_get_fileType();

            case 15:
                return _ebean_get_credit();

            case 16:
                return _ebean_get_urgent();

            case 17:
                return _ebean_get_originator();

            case 18:
                return _ebean_get_recipient();

            case 19:
                return _ebean_get_recipientAccount();

            case 20:
                return _ebean_get_amount();

            case 21:
                return _ebean_get_amountCurrency();

            case 22:
                return _ebean_get_purpose();

            case 23:
                return _ebean_get_purposeReference();

            case 24:
                return _ebean_get_executionInterval();

            case 25:
                return _ebean_get_firstExecutionDate();

            case 26:
                return _ebean_get_lastExecutionDate();

            case 27:
                return _ebean_get_previousExecutionDate();

            case 28:
                return _ebean_get_nextExecutionDate();

            case 29:
                return _ebean_get_paymentData();

            case 30:
                return _ebean_get_genericPurpose();

            case 31:
                return _ebean_get_folder();

            case 32:
                return _ebean_get_salaryPayment();

        }
        throw new RuntimeException("Invalid index " + _ebean_idx);
    }

    /**
     * Writes a property by index without change tracking, marking it as loaded. The value is cast
     * to the property's type, so a value of the wrong type raises ClassCastException.
     */
    public void _ebean_setField(int _ebean_idx, Object _ebean_v) {
        switch (_ebean_idx) {
            case 0:
                _ebean_setni_id((Integer) _ebean_v);
                break;

            case 1:
                _ebean_setni_businessId((Integer) _ebean_v);
                break;

            case 2:
                _ebean_setni_createdUser((de.garvovio.banking.database.vo.User) _ebean_v);
                break;

            case 3:
                // The inherited created and confirmed properties take java.util.Date, while this
                // class's own dates are java.sql.Date.
                _ebean_setni_created((java.util.Date) _ebean_v);
                break;

            case 4:
                _ebean_setni_confirmedUser((de.garvovio.banking.database.vo.User) _ebean_v);
                break;

            case 5:
                _ebean_setni_confirmed((java.util.Date) _ebean_v);
                break;

            case 6:
                _ebean_setni_version((de.garvovio.banking.database.vo.HistoryLog.Version) _ebean_v);
                break;

            case 7:
                _ebean_setni_lockingUser((de.garvovio.banking.database.vo.User) _ebean_v);
                break;

            case 8:
                _ebean_setni_deleted((Boolean) _ebean_v);
                break;

            case 9:
                _ebean_setni_hasFourEyesChange((Boolean) _ebean_v);
                break;

            case 10:
                _ebean_setni_bank((BankSettings) _ebean_v);
                break;

            case 11:
                _ebean_setni_account((Account) _ebean_v);
                break;

            case 12:
                _ebean_setni_pmtType((PmtType) _ebean_v);
                break;

            case 13:
                _ebean_setni_orderType((String) _ebean_v);
                break;

            case 14:
                _ebean_setni_fileType((String) _ebean_v);
                break;

            case 15:
                _ebean_setni_credit((Boolean) _ebean_v);
                break;

            case 16:
                _ebean_setni_urgent((Boolean) _ebean_v);
                break;

            case 17:
                _ebean_setni_originator((String) _ebean_v);
                break;

            case 18:
                _ebean_setni_recipient((String) _ebean_v);
                break;

            case 19:
                _ebean_setni_recipientAccount((String) _ebean_v);
                break;

            case 20:
                _ebean_setni_amount((BigDecimal) _ebean_v);
                break;

            case 21:
                _ebean_setni_amountCurrency((String) _ebean_v);
                break;

            case 22:
                _ebean_setni_purpose((String) _ebean_v);
                break;

            case 23:
                _ebean_setni_purposeReference((String) _ebean_v);
                break;

            case 24:
                _ebean_setni_executionInterval((ExecutionInterval) _ebean_v);
                break;

            case 25:
                _ebean_setni_firstExecutionDate((Date) _ebean_v);
                break;

            case 26:
                _ebean_setni_lastExecutionDate((Date) _ebean_v);
                break;

            case 27:
                _ebean_setni_previousExecutionDate((Date) _ebean_v);
                break;

            case 28:
                _ebean_setni_nextExecutionDate((Date) _ebean_v);
                break;

            case 29:
                _ebean_setni_paymentData((byte[]) _ebean_v);
                break;

            case 30:
                _ebean_setni_genericPurpose((String) _ebean_v);
                break;

            case 31:
                _ebean_setni_folder((PaymentFolder) _ebean_v);
                break;

            case 32:
                _ebean_setni_salaryPayment((Boolean) _ebean_v);
                break;

            default:
                // Any index outside 0–32 is rejected.
                throw new RuntimeException("Invalid index " + _ebean_idx);
        }
    }

    /**
     * Writes a property by index through the intercepting setters, so the change is recorded like
     * a named setter call.
     */
    public void _ebean_setFieldIntercept(int _ebean_idx, Object _ebean_v) {
        switch (_ebean_idx) {
            case 0:
                _ebean_set_id((Integer) _ebean_v);
                break;

            case 1:
                _ebean_set_businessId((Integer) _ebean_v);
                break;

            case 2:
                _ebean_set_createdUser((de.garvovio.banking.database.vo.User) _ebean_v);
                break;

            case 3:
                _ebean_set_created((java.util.Date) _ebean_v);
                break;

            case 4:
                _ebean_set_confirmedUser((de.garvovio.banking.database.vo.User) _ebean_v);
                break;

            case 5:
                _ebean_set_confirmed((java.util.Date) _ebean_v);
                break;

            case 6:
                _ebean_set_version((de.garvovio.banking.database.vo.HistoryLog.Version) _ebean_v);
                break;

            case 7:
                _ebean_set_lockingUser((de.garvovio.banking.database.vo.User) _ebean_v);
                break;

            case 8:
                _ebean_set_deleted((Boolean) _ebean_v);
                break;

            case 9:
                _ebean_set_hasFourEyesChange((Boolean) _ebean_v);
                break;

            case 10:
                _ebean_set_bank((BankSettings) _ebean_v);
                break;

            case 11:
                _ebean_set_account((Account) _ebean_v);
                break;

            case 12:
                _ebean_set_pmtType((PmtType) _ebean_v);
                break;

            case 13:
                _ebean_set_orderType((String) _ebean_v);
                break;

            case 14:
                _ebean_set_fileType((String) _ebean_v);
                break;

            case 15:
                _ebean_set_credit((Boolean) _ebean_v);
                break;

            case 16:
                _ebean_set_urgent((Boolean) _ebean_v);
                break;

            case 17:
                _ebean_set_originator((String) _ebean_v);
                break;

            case 18:
                _ebean_set_recipient((String) _ebean_v);
                break;

            case 19:
                _ebean_set_recipientAccount((String) _ebean_v);
                break;

            case 20:
                _ebean_set_amount((BigDecimal) _ebean_v);
                break;

            case 21:
                _ebean_set_amountCurrency((String) _ebean_v);
                break;

            case 22:
                _ebean_set_purpose((String) _ebean_v);
                break;

            case 23:
                _ebean_set_purposeReference((String) _ebean_v);
                break;

            case 24:
                _ebean_set_executionInterval((ExecutionInterval) _ebean_v);
                break;

            case 25:
                _ebean_set_firstExecutionDate((Date) _ebean_v);
                break;

            case 26:
                _ebean_set_lastExecutionDate((Date) _ebean_v);
                break;

            case 27:
                _ebean_set_previousExecutionDate((Date) _ebean_v);
                break;

            case 28:
                _ebean_set_nextExecutionDate((Date) _ebean_v);
                break;

            case 29:
                _ebean_set_paymentData((byte[]) _ebean_v);
                break;

            case 30:
                _ebean_set_genericPurpose((String) _ebean_v);
                break;

            case 31:
                _ebean_set_folder((PaymentFolder) _ebean_v);
                break;

            case 32:
                _ebean_set_salaryPayment((Boolean) _ebean_v);
                break;

            default:
                throw new RuntimeException("Invalid index " + _ebean_idx);
        }
    }

    /**
     * No embedded properties exist here, so there is nothing to mark.
     */
    public void _ebean_setEmbeddedLoaded() {

    }

    /**
     * Returns false because the entity has no embedded beans to check.
     */
    public boolean _ebean_isEmbeddedNewOrDirty() {
        return false;
    }

    /**
     * Creates a fresh, unloaded instance through the public no-arg constructor.
     */
    public Object _ebean_newInstance() {
        return new PeriodicPayment();
    }
}
