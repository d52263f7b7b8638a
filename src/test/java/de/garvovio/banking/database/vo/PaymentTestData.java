package de.garvovio.banking.database.vo;

import static de.garvovio.banking.database.api.TestDatabaseConnection.set;

import de.garvovio.banking.database.api.DB;
import de.garvovio.banking.database.api.TestDatabaseConnection;
import de.garvovio.banking.database.vo.HistoryLog.Version;
import de.garvovio.banking.database.vo.PaymentTransferType.PmtType;
import de.garvovio.banking.database.vo.PeriodicPayment.ExecutionInterval;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The data of OpenPaymentTest and PeriodicPaymentTest: a new database with the schema, on H2, PostgreSQL or MariaDB,
 * two banks, users with and without permissions, and ten payments whose amounts are powers of two, so that a sum
 * tells which payments it holds. Also the users of PaymentRecipientTest and FilterTest.
 */
final class PaymentTestData {

	/** Bank A, of the tenant; all payments but i belong to it. */
	final BankSettings bank;
	/** Bank B. */
	final BankSettings otherBank;
	/** An account of bank A, permitted for "permitted" with order type CCT and file type pain.008.001.02. */
	final Account account;
	/** An account of bank A without permissions. */
	final Account otherAccount;
	/** A manual account of bank A: needs no permission. */
	final Account manualAccount;
	/**
	 * The folder of payment a.
	 */
	final PaymentFolder folder;
	/** A bank user of bank A with the permissions. */
	final User permitted;
	/** Bank users of banks A and B, without permissions. */
	final User banksOnly;
	/** No bank user. */
	final User nobody;

	/**
	 * Starts a new database and saves the banks, accounts, users and permissions.
	 * @param workspace the workspace
	 * @param server "h2", "psql" or "mariadb"
	 * @param name the name of the database on a server
	 */
	static PaymentTestData start(File workspace, String server, String name) throws Exception {
		// The database and schema must exist before the constructor saves into them.
		TestDatabaseConnection.start(workspace, server, name);
		return new PaymentTestData();
	}

	private PaymentTestData() {
		Tenant tenant = save(new Tenant());
		// Both banks belong to the same tenant.
		bank = save(new BankSettings(), "tenant", tenant);
		otherBank = save(new BankSettings(), "tenant", tenant);
		account = save(new Account(), "bank", bank, "type", Account.Type.HTD, "name", "A");
		otherAccount = save(new Account(), "bank", bank, "type", Account.Type.HTD, "name", "B");
		manualAccount = save(new Account(), "bank", bank, "type", Account.Type.MANUAL, "name", "M");
		folder = save(new PaymentFolder());
		// These users have no tenant; only bank users link them to banks.
		permitted = save(new User(), "name", "permitted");
		banksOnly = save(new User(), "name", "banksOnly");
		nobody = save(new User(), "name", "nobody");
		// Kept because the account permission refers to this bank user's id.
		BankUser permittedAtBank = save(new BankUser(), "user", permitted, "bank", bank);
		save(new BankUser(), "user", banksOnly, "bank", bank);
		save(new BankUser(), "user", banksOnly, "bank", otherBank);
		// The fixed ids 1 and 2 work because each start creates a new database.
		DB.sqlUpdate("insert into account_permission (id, account_id, bank_user_id) values (1, :account, :bankUser)")
				.setParameter("account", account.getId()).setParameter("bankUser", DB.getDefault().beanId(permittedAtBank))
				.execute();
		// The order_type column holds both an order type, CCT, and a file type, pain.008.001.02,
		// which payment d matches.
		DB.sqlUpdate("insert into user_permission (id, account_permission_id, order_type) values (1, 1, 'CCT')").execute();
		DB.sqlUpdate("insert into user_permission (id, account_permission_id, order_type) values (2, 1, 'pain.008.001.02')")
				.execute();
	}

	/**
	 * Saves these payments, in this order (EUR, bank A, account, order type CCT unless named):
	 * <pre>
	 * a   1 folder, SEPA_TRANSFER    f  32 salary payment
	 * b   2 not a salary payment     g  64 historic version of b
	 * c   4 otherAccount             h 128 USD
	 * d   8 CDD, pain.008.001.02     i 256 otherBank, no account, SEPA_TRANSFER
	 * e  16 CDD                      j 512 CHF, manualAccount, XYZ
	 * </pre>
	 */
	<T extends HistoryLog> List<T> payments(Class<T> type) {
		// Saved one at a time, so g can take b's id once b is saved.
		List<T> payments = new ArrayList<>();
		payments.add(payment(type, 1, "folder", folder, "pmtType", PmtType.SEPA_TRANSFER));
		payments.add(payment(type, 2, "salaryPayment", false));
		payments.add(payment(type, 4, "account", otherAccount));
		payments.add(payment(type, 8, "orderType", "CDD", "fileType", "pain.008.001.02"));
		payments.add(payment(type, 16, "orderType", "CDD"));
		payments.add(payment(type, 32, "salaryPayment", true));
		// g is b's historic version: its business id is b's id.
		payments.add(payment(type, 64, "version", Version.HISTORIC, "businessId", payments.get(1).getId()));
		payments.add(payment(type, 128, "amountCurrency", "USD"));
		// A null account replaces the default account.
		payments.add(payment(type, 256, "bank", otherBank, "account", null, "pmtType", PmtType.SEPA_TRANSFER));
		payments.add(payment(type, 512, "amountCurrency", "CHF", "account", manualAccount, "orderType", "XYZ"));
		return payments;
	}

	private <T extends HistoryLog> T payment(Class<T> type, int amount, Object... pathValues) {
		T payment = DB.getDefault().createEntityBean(type);
		// Only PeriodicPayment gets an execution interval.
		if (payment instanceof PeriodicPayment periodic) {
			periodic.setExecutionInterval(ExecutionInterval.MONTHLY);
		}
		set(payment, "bank", bank, "account", account, "orderType", "CCT", "amountCurrency", "EUR", "amount",
				BigDecimal.valueOf(amount));
		// The defaults are set first, so pathValues override them, null values included.
		return save(payment, pathValues);
	}

	/**
	 * Sets the properties, also those without a setter, and saves the bean.
	 */
	static <T> T save(T bean, Object... pathValues) {
		DB.save(set(bean, pathValues));
		return bean;
	}

	/**
	 * @return a saved user of the tenants
	 */
	static User user(Tenant... tenants) {
		// The name comes from the first tenant's id, so each tenant yields its own user; at least
		// one tenant must be given.
		String name = "user" + DB.getDefault().beanId(tenants[0]);
		save(new User(), "name", name, "tenants", new ArrayList<>(List.of(tenants)));
		// Reads the saved user back by name.
		return User.getUser(name);
	}
}
