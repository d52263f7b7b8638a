/*
 * Checks OpenPayment's static queries, lock calls and deletions against the ten payments that
 * PaymentTestData saves, each test on a new database in its own temporary workspace. Methods
 * marked OnEachDatabase take the server name as a parameter; the plain tests start H2 only. The
 * amounts are distinct powers of two, so each expected sum names exactly the payments it counts.
 * The last test writes a read-only connection file before the database starts and checks which
 * database DB reads inside and outside a transaction.
 */
package de.garvovio.banking.database.vo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.garvovio.banking.database.api.DB;
import de.garvovio.banking.database.api.DatabaseConnection;
import de.garvovio.banking.database.api.TestDatabaseConnection.OnEachDatabase;
import de.garvovio.banking.database.vo.PaymentTransferType.PmtType;

import io.ebean.Transaction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The static calls of OpenPayment on the data of {@link PaymentTestData}; those with raw SQL also on PostgreSQL and
 * MariaDB. Also the read-only connection of {@link DB}.
 */
class OpenPaymentTest {

	/**
	 * The field is not static, so JUnit makes a new directory for each test method and every start
	 * begins with empty tables.
	 */
	@TempDir
	File workspace;

	@AfterEach
	void shutdown() {
		// Closes the connection that start opened, so the next test can start its own database in
		// its new workspace.
		DatabaseConnection.shutdown();
	}

	private PaymentTestData start(String server) throws Exception {
		return PaymentTestData.start(workspace, server, "OpenPaymentTest");
	}

	/**
	 * Expected numbers come from the amounts a=1 up to j=512: a, b and d give 1+2+8 = 11 in EUR; a
	 * is the only payment in data.folder, so b and d make up the folder-less part.
	 */
	@OnEachDatabase
	void countsAndSumsFollowPermissionsFoldersAndSalaries(String server) throws Exception {
		PaymentTestData data = start(server);
		data.payments(OpenPayment.class);

		// permitted: a, b and d (by its file type); not c (account), e (order type), f (salary), g (historic), i (bank)
		assertCountAndSum(3, 11, data.permitted, null, true, true);
		// Salaries are no longer filtered, so f joins: 11+32 = 43.
		assertCountAndSum(4, 43, data.permitted, null, true, false);
		// NULL_FOLDER selects payments without a folder, which leaves b and d: 2+8 = 10.
		assertCountAndSum(2, 10, data.permitted, PaymentFolder.NULL_FOLDER, true, true);
		assertCountAndSum(1, 1, data.permitted, data.folder, true, true);
		// the manual account needs no permission
		assertEquals(1, OpenPayment.countByCurrency(data.permitted, null, "CHF", true, true));
		// All currencies: a, b and d, plus h in USD and j in CHF, make five.
		assertEquals(5, OpenPayment.getOpenPaymentsCount(data.permitted, null, true, true));

		// without permissions: the payments of the user's banks
		assertCountAndSum(5, 31, data.permitted, null, false, true);
		// With permissions off, permitted sees a to e, 1+2+4+8+16 = 31. banksOnly is a user of
		// both banks, so i of bank B joins: 31+256 = 287. f and g still drop out.
		assertCountAndSum(6, 287, data.banksOnly, null, false, true);

		// no permission, no bank: nothing
		assertCountAndSum(0, 0, data.banksOnly, null, true, true);
		assertCountAndSum(0, 0, data.nobody, null, false, true);
		// The default query applies the same restriction, so for nobody it lists nothing, even
		// with salaries included.
		assertEquals(List.of(), OpenPayment.getDefaultQuery(data.nobody, null, true, false).findList());
	}

	/**
	 * Checks the EUR count and the EUR sum for one set of filters; intValueExact throws, and so
	 * fails the test, if the sum has a fraction or does not fit an int.
	 */
	private static void assertCountAndSum(int count, int sum, User user, PaymentFolder folder, boolean usePermission,
			boolean nonSalaryOnly) {
		assertEquals(count, OpenPayment.countByCurrency(user, folder, "EUR", usePermission, nonSalaryOnly));
		assertEquals(sum, OpenPayment.sumAmount(user, folder, "EUR", usePermission, nonSalaryOnly).intValueExact());
	}

	@OnEachDatabase
	void locksAndUnlocks(String server) throws Exception {
		PaymentTestData data = start(server);
		List<OpenPayment> p = data.payments(OpenPayment.class);
		List<OpenPayment> ab = p.subList(0, 2);

		OpenPayment.lockPayment(data.permitted, p.get(0));
		// getLockingUser over a and b reports a's locker, although b is free.
		assertEquals(data.permitted.getId(), OpenPayment.getLockingUser(ab).getId());
		// a is locked: b stays unlocked
		assertFalse(OpenPayment.lockPayments(data.banksOnly, ab));
		assertNull(OpenPayment.getLockingUser(p.subList(1, 2)));

		// Returns the rows it released: 1 the first time, and 0 once a is already free.
		assertEquals(1, OpenPayment.unlockPayment(p.get(0)));
		assertEquals(0, OpenPayment.unlockPayment(p.get(0)));
		assertTrue(OpenPayment.lockPayments(data.banksOnly, ab));
		assertEquals(data.banksOnly.getId(), OpenPayment.findById(p.get(1).getId()).getLockingUser().getId());
		// unlockPayments(user) frees only that user's locks: permitted now holds none, and
		// banksOnly holds a and b.
		assertEquals(0, OpenPayment.unlockPayments(data.permitted));
		assertEquals(2, OpenPayment.unlockPayments(data.banksOnly));

		OpenPayment.lockPayments(data.permitted, p);
		// After permitted locks all ten, only i belongs to bank B, so one lock is released.
		// Releasing a and b then leaves 10-1-2 = 7 for the unlock of everything.
		assertEquals(1, OpenPayment.unlockPaymentsForBanks(List.of(data.otherBank.getBankId())));
		assertEquals(2, OpenPayment.unlockPayments(ab));
		assertEquals(7, OpenPayment.unlockPayments());
		assertNull(OpenPayment.getLockingUser(p));
	}

	/**
	 * Deleting a and b removes three rows, because g carries b's business id. So 10-3 = 7 remain
	 * and g can no longer be found.
	 */
	@OnEachDatabase
	void deletePaymentsTakesTheirHistoricVersions(String server) throws Exception {
		PaymentTestData data = start(server);
		List<OpenPayment> p = data.payments(OpenPayment.class);

		OpenPayment.deletePayments(data.permitted, List.of(p.get(0), p.get(1)));
		assertEquals(7, DB.find(OpenPayment.class).findCount());
		assertNull(OpenPayment.findById(p.get(6).getId()));
	}

	/**
	 * The folder pass deletes a. The NULL_FOLDER pass deletes b, d, h and j: the payments outside
	 * folders that permitted sees, in any currency. Unlike with deletePayments, the historic g
	 * stays.
	 */
	@Test
	void deleteByFolderDeletesWhatTheFolderShows() throws Exception {
		PaymentTestData data = start("h2");
		List<OpenPayment> p = data.payments(OpenPayment.class);

		OpenPayment.deleteByFolder(data.permitted, data.folder, true, true);
		OpenPayment.deleteByFolder(data.permitted, PaymentFolder.NULL_FOLDER, true, true);
		// left: c, e, f (salary), g (historic), i
		List<Integer> left = DB.find(OpenPayment.class).orderBy("id").findIds();
		assertEquals(List.of(p.get(2).getId(), p.get(4).getId(), p.get(5).getId(), p.get(6).getId(), p.get(8).getId()),
				left);
	}

	/**
	 * Only a matches both bank A and SEPA_TRANSFER, so one row changes. i has the same type but
	 * belongs to bank B, so it keeps CCT.
	 */
	@Test
	void updateFileTypeAndOrderTypeOfTheBankAndType() throws Exception {
		PaymentTestData data = start("h2");
		List<OpenPayment> p = data.payments(OpenPayment.class);

		assertEquals(1, OpenPayment.updateFileTypeAndOrderType(data.bank, PmtType.SEPA_TRANSFER, "pain.001.001.09", "XCT"));
		OpenPayment a = OpenPayment.findById(p.get(0).getId());
		assertEquals("XCT", a.getOrderType());
		assertEquals("pain.001.001.09", a.getFileTypeOrBTF());
		assertEquals("CCT", OpenPayment.findById(p.get(8).getId()).getOrderType());
	}

	/**
	 * The saved recipient shares the name set on a and the tenant of bank A. The expected text
	 * shows its IBAN split into groups of four characters.
	 */
	@Test
	void recipientWithFormattedIban() throws Exception {
		PaymentTestData data = start("h2");
		OpenPayment a = data.payments(OpenPayment.class).get(0);
		a.setRecipient("Smith");
		PaymentRecipient recipient = new PaymentRecipient();
		recipient.setTenant(data.bank.getTenant());
		recipient.setPaymentType(PaymentType.SEPA);
		recipient.setName("Smith");
		recipient.setAccountNumber("DE89370400440532013000");
		DB.save(recipient);

		assertEquals("Smith (DE89 3704 0044 0532 0130 00)", OpenPayment.getRecipientWithAccountNumber(a, true, false));
		// a debit payment that looks up mandates only
		assertEquals("Smith", OpenPayment.getRecipientWithAccountNumber(a, true, true));
	}

	/**
	 * With jdbc.readonly.properties, DB reads from the read-only database, but not within a transaction.
	 */
	@Test
	void readsOutsideTransactionsGoToTheReadonlyDatabase() throws Exception {
		// the read-only database: a copy that holds one bank
		try (Connection con = DriverManager.getConnection("jdbc:h2:" + workspace + "/ro", "bl", "_bl_")) {
			// The read-only copy holds one bank_settings row with id 1, and its protocol version
			// is set, unlike the banks of the main database.
			con.createStatement()
					.execute("create table bank_settings (id integer, protocol_version varchar(4), tenant_id integer)");
			con.createStatement().execute("insert into bank_settings values (1, 'H004', null)");
		}
		Properties settings = new Properties();
		settings.setProperty("jdbc.type", "H2");
		// The URL uses the workspace_loc placeholder rather than a path. The reads below reach the
		// row written above only if the placeholder resolves to this workspace.
		settings.setProperty("jdbc.url", "jdbc:h2:${workspace_loc}/ro");
		settings.setProperty("jdbc.user", "bl");
		settings.setProperty("jdbc.password", "_bl_");
		// The file is written before start, so it is present when the database connection starts.
		try (OutputStream out = new FileOutputStream(new File(workspace, "jdbc.readonly.properties"))) {
			settings.store(out, null);
		}
		try {
			BankSettings bank = start("h2").bank;
			// The lookups by id 1 hit a row in both databases because the first bank saved in the
			// main database also gets id 1.
			assertEquals(1, bank.getBankId());
			assertEquals("H004", DB.find(BankSettings.class, 1).getProtocolVersion());
			assertEquals("H004", DB.find(BankSettings.class).findOne().getProtocolVersion());
			assertEquals("H004",
					DB.sqlQuery("select protocol_version from bank_settings").findOne().getString("protocol_version"));
			// Inside a transaction the reads go to the main database: its bank 1 has no protocol
			// version, and it holds both saved banks.
			try (Transaction transaction = DB.beginTransaction()) {
				assertNull(DB.find(BankSettings.class, 1).getProtocolVersion());
				assertEquals(2, DB.find(BankSettings.class).findCount());
			}
		} finally {
			// The read-only server is shut down by name in finally, so it is closed even when an
			// assertion fails.
			DB.byName("readonly").shutdown();
		}
	}
}
