/*
 * Runs one PeriodicPayment and one OpenPayment through save, find, update and delete. Both tests
 * share one database that is started once before all tests and shut down after them. One bank,
 * saved at start, is shared by every payment, so neither test may rely on the table being empty.
 */
package de.garvovio.banking.database.vo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import de.garvovio.banking.database.api.DB;
import de.garvovio.banking.database.api.DatabaseConnection;
import de.garvovio.banking.database.api.TestDatabaseConnection;
import de.garvovio.banking.database.vo.PeriodicPayment.ExecutionInterval;

import io.ebean.SqlRow;

import java.io.File;
import java.math.BigDecimal;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Saves, finds, changes and deletes the hand-enhanced PeriodicPayment and the build-enhanced OpenPayment on the
 * Ebean server that DatabaseConnection builds, with the schema of create_h2.sql.
 */
class PaymentPersistenceTest {

	/**
	 * The field is static, so one directory serves the whole class, matching the single database
	 * started in startDatabase.
	 */
	@TempDir
	static File workspace;

	private static BankSettings bank;

	@BeforeAll
	static void startDatabase() throws Exception {
		TestDatabaseConnection.start(workspace);
		bank = new BankSettings();
		DB.save(bank);
	}

	@AfterAll
	static void stopDatabase() {
		DatabaseConnection.shutdown();
	}

	@Test
	void periodicPaymentLifeCycle() {
		PeriodicPayment payment = new PeriodicPayment();
		payment.setBank(bank);
		payment.setExecutionInterval(ExecutionInterval.WEEKLY);
		payment.setAmount(new BigDecimal("12.50"));
		payment.setPurpose("rent");
		DB.save(payment);
		Integer id = payment.getId();

		PeriodicPayment found = PeriodicPayment.findById(id);
		assertEquals(ExecutionInterval.WEEKLY, found.getExecutionInterval());
		// compareTo ignores scale, so 12.50 saved and 12.5 expected count as equal; assertEquals
		// on BigDecimal would also compare the scale.
		assertEquals(0, new BigDecimal("12.5").compareTo(found.getAmount()));

		// own property
		found.setPurpose("new rent");
		DB.save(found);
		found = PeriodicPayment.findById(id);
		assertEquals("new rent", found.getPurpose());

		// inherited properties: HistoryLog.delete marks the entry historic and deleted
		found.delete(null);
		// The row is read by SQL because delete(null) keeps it: the version is stored as the
		// ordinal of HistoryLog.Version, and the purpose is unchanged.
		SqlRow row = DB.sqlQuery("select version, deleted, purpose from pmt_periodic where id = :id")
				.setParameter("id", id).findOne();
		assertEquals(HistoryLog.Version.HISTORIC.ordinal(), row.getInteger("version"));
		assertEquals(Boolean.TRUE, row.getBoolean("deleted"));
		assertEquals("new rent", row.getString("purpose"));

		// DB.delete removes the row itself, after which findById gives null.
		DB.delete(found);
		assertNull(PeriodicPayment.findById(id));
	}

	@Test
	void openPaymentLifeCycle() {
		OpenPayment payment = new OpenPayment();
		payment.setBank(bank);
		payment.setOrderType("CCT");
		payment.setPurpose("invoice");
		DB.save(payment);
		int id = payment.getId();

		OpenPayment found = DB.find(OpenPayment.class, id);
		assertEquals("CCT", found.getOrderType());
		// A newly saved OpenPayment is stored as the CURRENT version.
		assertEquals(HistoryLog.Version.CURRENT.ordinal(),
				DB.sqlQuery("select version from pmt_open where id = :id").setParameter("id", id).findOne()
						.getInteger("version"));

		// own property, and the inherited businessId set like Ebean sets a property
		found.setPurpose("new invoice");
		// The payment's own id is the value checked after the reload.
		TestDatabaseConnection.set(found, "businessId", id);
		DB.save(found);
		found = DB.find(OpenPayment.class, id);
		assertEquals("new invoice", found.getPurpose());
		assertEquals(id, found.getBusinessId());

		// OpenPayment.delete removes all entries of the business id
		found.delete(null);
		// PeriodicPayment's delete(null) kept its row; here the entry can no longer be found.
		assertNull(DB.find(OpenPayment.class, id));
	}
}
