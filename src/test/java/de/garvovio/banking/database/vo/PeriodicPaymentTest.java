/*
 * Runs the OpenPayment checks again for PeriodicPayment on the same ten payments of
 * PaymentTestData, each test on a new database in its own workspace that is shut down afterwards.
 * With the same data and filters, the counts and sums carry the same numbers as for open payments.
 * Deletion differs: deletePayments leaves all rows in the table, while deleteByFolder removes
 * them.
 */
package de.garvovio.banking.database.vo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.garvovio.banking.database.api.DB;
import de.garvovio.banking.database.api.DatabaseConnection;
import de.garvovio.banking.database.api.TestDatabaseConnection.OnEachDatabase;
import de.garvovio.banking.database.vo.PaymentTransferType.PmtType;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The static calls of PeriodicPayment on the data of {@link PaymentTestData}; the counts and sums also on PostgreSQL
 * and MariaDB.
 */
class PeriodicPaymentTest {

	/**
	 * The field is not static, so each test method gets a new directory and every start begins
	 * with empty tables.
	 */
	@TempDir
	File workspace;

	@AfterEach
	void shutdown() {
		DatabaseConnection.shutdown();
	}

	private PaymentTestData start(String server) throws Exception {
		return PaymentTestData.start(workspace, server, "PeriodicPaymentTest");
	}

	/**
	 * The numbers match the open payments: a, b and d give 11, f adds 32 for 43, b and d make 10
	 * outside folders, a alone is in the folder, a to e make 31, and i of bank B lifts banksOnly
	 * to 287.
	 */
	@OnEachDatabase
	void countsAndSumsFollowPermissionsFoldersAndSalaries(String server) throws Exception {
		PaymentTestData data = start(server);
		data.payments(PeriodicPayment.class);

		// permitted: a, b and d (by its file type); not c (account), e (order type), f (salary), g (historic), i (bank)
		assertCountAndSum(3, 11, data.permitted, null, true, true);
		assertCountAndSum(4, 43, data.permitted, null, true, false);
		assertCountAndSum(2, 10, data.permitted, PaymentFolder.NULL_FOLDER, true, true);
		assertCountAndSum(1, 1, data.permitted, data.folder, true, true);
		// the manual account needs no permission
		assertEquals(1, PeriodicPayment.countByCurrency(data.permitted, "CHF", true, true));
		// All currencies: a, b, d, h in USD and j in CHF.
		assertEquals(5, PeriodicPayment.getPeriodicPaymentsCount(data.permitted, null, true, true));

		// without permissions: the payments of the user's banks
		assertCountAndSum(5, 31, data.permitted, null, false, true);
		assertCountAndSum(6, 287, data.banksOnly, null, false, true);

		// no permission, no bank: nothing
		assertCountAndSum(0, 0, data.banksOnly, null, true, true);
		assertCountAndSum(0, 0, data.nobody, null, false, true);
		assertEquals(List.of(), PeriodicPayment.getDefaultQuery(data.nobody, true, false).findList());
	}

	/**
	 * Checks the EUR count and the EUR sum; intValueExact throws if the sum has a fraction or
	 * exceeds the int range.
	 */
	private static void assertCountAndSum(int count, int sum, User user, PaymentFolder folder, boolean permissionBased,
			boolean filterSalaryPayments) {
		assertEquals(count, PeriodicPayment.countByCurrency(user, folder, "EUR", permissionBased, filterSalaryPayments));
		assertEquals(sum,
				PeriodicPayment.sumAmount(user, folder, "EUR", permissionBased, filterSalaryPayments).intValueExact());
	}

	/**
	 * All ten rows remain after deleting a and b. Yet a no longer counts in its folder, and the
	 * permitted EUR totals shrink from 3 and 11 to d's 1 and 8.
	 */
	@Test
	void deletedPaymentsStayAsHistoricVersionsOnly() throws Exception {
		PaymentTestData data = start("h2");
		List<PeriodicPayment> p = data.payments(PeriodicPayment.class);

		PeriodicPayment.deletePayments(data.permitted, p.subList(0, 2));
		assertEquals(10, DB.find(PeriodicPayment.class).findCount());
		assertEquals(0, PeriodicPayment.getTotalPeriodicPaymentsCount(data.folder));
		// left of a, b, d: d
		assertEquals(1, PeriodicPayment.countByCurrency(data.permitted, "EUR", true, true));
		assertEquals(8, PeriodicPayment.sumAmount(data.permitted, "EUR", true, true).intValueExact());
	}

	/**
	 * The folder pass deletes a, and the NULL_FOLDER pass deletes b, d, h and j. The query that
	 * counted ten rows after deletePayments now finds five ids, so these rows are gone.
	 */
	@Test
	void deleteByFolderDeletesWhatTheFolderShows() throws Exception {
		PaymentTestData data = start("h2");
		List<PeriodicPayment> p = data.payments(PeriodicPayment.class);

		PeriodicPayment.deleteByFolder(data.permitted, data.folder, true, true);
		PeriodicPayment.deleteByFolder(data.permitted, PaymentFolder.NULL_FOLDER, true, true);
		// left: c, e, f (salary), g (historic), i
		List<Integer> left = DB.find(PeriodicPayment.class).orderBy("id").findIds();
		assertEquals(List.of(p.get(2).getId(), p.get(4).getId(), p.get(5).getId(), p.get(6).getId(), p.get(8).getId()),
				left);
	}

	/**
	 * Only a is of bank A and SEPA_TRANSFER; i shares the type but not the bank, so it keeps CCT.
	 */
	@Test
	void updateFileTypeAndOrderTypeOfTheBankAndType() throws Exception {
		PaymentTestData data = start("h2");
		List<PeriodicPayment> p = data.payments(PeriodicPayment.class);

		assertEquals(1,
				PeriodicPayment.updateFileTypeAndOrderType(data.bank, PmtType.SEPA_TRANSFER, "pain.001.001.09", "XCT"));
		PeriodicPayment a = PeriodicPayment.findById(p.get(0).getId());
		assertEquals("XCT", a.getOrderType());
		assertEquals("pain.001.001.09", a.getFileTypeOrBTF());
		assertEquals("CCT", PeriodicPayment.findById(p.get(8).getId()).getOrderType());
	}

	/**
	 * The saved recipient shares a's recipient name and bank A's tenant, and the expected text
	 * groups its IBAN by four.
	 */
	@Test
	void recipientWithFormattedIban() throws Exception {
		PaymentTestData data = start("h2");
		PeriodicPayment a = data.payments(PeriodicPayment.class).get(0);
		a.setRecipient("Smith");
		PaymentRecipient recipient = new PaymentRecipient();
		recipient.setTenant(data.bank.getTenant());
		recipient.setPaymentType(PaymentType.SEPA);
		recipient.setName("Smith");
		recipient.setAccountNumber("DE89370400440532013000");
		DB.save(recipient);

		assertEquals("Smith (DE89 3704 0044 0532 0130 00)", PeriodicPayment.getRecipientWithAccountNumber(a, true, false));
		// a debit payment that looks up mandates only
		assertEquals("Smith", PeriodicPayment.getRecipientWithAccountNumber(a, true, true));
	}
}
