package de.garvovio.banking.database.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.garvovio.banking.database.api.DB;
import de.garvovio.banking.database.api.DatabaseConnection;
import de.garvovio.banking.database.api.TestDatabaseConnection;
import de.garvovio.persistence.DBType;

import io.ebean.DuplicateKeyException;
import io.ebean.Transaction;

import java.io.File;
import java.sql.Connection;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * The data fix-ups of the update handlers on the tables of the schema (layout 240), each handler called as
 * DatabaseUpdateRunner.executeUpdate calls it. On H2; handlers 90 and 91 also on the servers, as 90 branches on the
 * database type.
 */
class DatabaseUpdateHandlersTest {

	/**
	 * Static, so use() keeps each database running across the tests of this class. Each test must
	 * therefore empty the tables it relies on.
	 */
	@TempDir
	static File workspaces;

	@AfterAll
	static void stopDatabase() {
		TestDatabaseConnection.stop();
	}

	/**
	 * Makes the database current and runs the statements, e.g. to empty the tables of a test and insert its rows.
	 */
	private static void execute(String database, String... statements) throws Exception {
		TestDatabaseConnection.use(workspaces, database, "DatabaseUpdateHandlersTest");
		for (String statement : statements) {
			DB.sqlUpdate(statement).execute();
		}
	}

	private static void run(int serial, DBType dbType) throws Exception {
		DatabaseUpdateHandler handler = DatabaseUpdateHandler.Finder.findDatabaseUpdateHandler(serial);
		// Closing without commit rolls back, so a handler that throws leaves no partial changes.
		try (Transaction transaction = DB.beginTransaction()) {
			Connection connection = transaction.connection();
			handler.setSchema(DatabaseConnection.getDatabaseSchema());
			handler.setWorkspace(workspaces);
			// Prepare, then post-process, as the runner calls them. The update script in between
			// is not run, because the schema is already at 240.
			handler.prepareForUpdate(connection, dbType);
			// here the runner executes the update script of the serial
			handler.postProcessUpdate(connection, dbType);
			transaction.commit();
		}
	}

	/**
	 * @return the rows, each as its values separated by blanks ("null" for null), in the order of the query
	 */
	private static List<String> rows(String sql) {
		// Values appear in the column order of the query; String.valueOf turns null into "null".
		return DB.sqlQuery(sql).findList().stream()
				.map(row -> String.join(" ", row.values().stream().map(String::valueOf).toList())).toList();
	}

	@Test
	void handler77MovesTheMandateIdOfSepaRecipientsToItsColumn() throws Exception {
		String insert = "insert into pmt_recipient (id, payment_type, tenant_id, created, recipient_info) values (%d, %d, 1, current_timestamp, %s)";
		execute("h2", "delete from pmt_recipient", String.format(insert, 1, 2, "'mandateId=M-1\nlastUsed=x'"),
				String.format(insert, 2, 2, "null"), String.format(insert, 3, 6, "'mandateId=M-3'"));
		run(77, DBType.H2);
		// Row 1 (type 2) gets "M-1" from its info. Row 2 has no info. Row 3 has a mandateId but
		// type 6, and is left null.
		assertEquals(List.of("M-1", "null", "null"), rows("select sepa_mandate_id from pmt_recipient order by id"));
	}

	/**
	 * 90 drops the unique key of cm_statement and removes duplicate statements, keeping the one with the most
	 * bookings (one also when none has bookings); 91 removes them too and adds the key again.
	 */
	@ParameterizedTest
	@CsvSource({"h2, H2", "psql, PSQL", "mysql, MYSQL", "mariadb, MARIADB"})
	void handlers90And91RemoveDuplicateStatements(String database, DBType dbType) throws Exception {
		// The first run is on the tables as they are, so 90 has already dropped the unique key
		// when the duplicates are inserted. Otherwise that insert would fail.
		execute(database);
		run(90, dbType);
		String[] duplicates = {"delete from cm_statement", "delete from cm_booking", "delete from cm_page",
				"delete from cm_check",
				"insert into cm_statement (id, account_id, unique_id) values (1, 10, 'A'), (2, 10, 'A'), (3, 10, 'A'), (4, 10, 'B'), (5, 11, 'A'), (6, 12, 'C'), (7, 12, 'C')",
				"insert into cm_booking (id, statement_id, parent_booking_id) values (100, 1, null), (101, 2, null), (102, 2, null), (103, 4, 100)",
				"insert into cm_page (id, statement_id) values (1, 1), (2, 2)",
				"insert into cm_check (id, statement_id) values (1, 3)"};
		execute(database, duplicates);
		run(90, dbType);
		// Account 10 'A' has statements 1, 2 and 3 with 1, 2 and 0 bookings, so 2 is kept. The
		// pair 6 and 7 of account 12 'C' has no bookings, and one of them, here 6, is kept.
		assertEquals(List.of("2", "4", "5", "6"), rows("select id from cm_statement order by id"));
		// Booking 100 belonged to statement 1 and is removed with it.
		assertEquals(List.of("101", "102", "103"), rows("select id from cm_booking order by id"));
		// Booking 103 stays with statement 4, but its parent 100 is gone, so the reference is
		// cleared.
		assertEquals(List.of("null"), rows("select parent_booking_id from cm_booking where id = 103"));
		// Pages and checks of the removed statements 1 and 3 go with them.
		assertEquals(List.of("2"), rows("select id from cm_page"));
		assertEquals(List.of(), rows("select id from cm_check"));

		// The key is still missing after 90, so the duplicates can be inserted again for 91.
		execute(database, duplicates);
		run(91, dbType);
		assertEquals(List.of("2", "4", "5", "6"), rows("select id from cm_statement order by id"));
		// 91 has restored the key, so a second (10, 'A') is rejected.
		assertThrows(DuplicateKeyException.class,
				() -> execute(database, "insert into cm_statement (id, account_id, unique_id) values (8, 10, 'A')"));
	}

	@Test
	void handler96KeepsOneOfDuplicatePermissions() throws Exception {
		String rows = " (id, account_id, bank_user_id) values (1, 10, 20), (2, 10, 20), (3, 10, 20), (4, 10, 21), (5, 11, 20)";
		execute("h2", "delete from account_permission", "delete from ap_overwrite", "insert into account_permission" + rows,
				"insert into ap_overwrite" + rows);
		run(96, DBType.H2);
		for (String table : new String[] {"account_permission", "ap_overwrite"}) {
			// Rows 1, 2 and 3 share (10, 20) and collapse into one, in both tables.
			assertEquals(List.of("10 20", "10 21", "11 20"),
					rows("select account_id, bank_user_id from " + table + " order by account_id, bank_user_id"));
		}
	}

	/**
	 * 225 sets the payment type by order type (send items also by file type), 226 the file type by order type, 227
	 * copies the payment type of send items to their signed payments, 228 sets it in the order details by file
	 * type.
	 */
	@Test
	void handlers225To228SetPaymentAndFileTypes() throws Exception {
		execute("h2", payments("CCT", "XE2", "CIP", "ZZZ"));
		execute("h2", "delete from pmt_template",
				"insert into pmt_template (id, order_type) values (1, 'CD1')", "delete from send_item",
				"insert into send_item (id, order_type, file_type) values (1, 'AZV', null), (2, null, 'SDD::B2B_pain.008')",
				"delete from pmt_signed", "insert into pmt_signed (id, send_id) values (1, 1), (2, 2), (3, 3)",
				"delete from ds_order_details",
				"insert into ds_order_details (id, file_type) values (1, 'CCT'), (2, 'SDD::COR_pain.008'), (3, 'other')");
		// The order matters: 227 copies the payment types that 225 has set in send_item.
		run(225, DBType.H2);
		run(226, DBType.H2);
		run(227, DBType.H2);
		run(228, DBType.H2);
		// The unknown order type ZZZ gets neither a payment type nor a file type.
		assertEquals(List.of("0 SCT_pain.001", "0 SCT:ch_pain.001", "2 SCI:DE_pain.001", "null null"),
				rows("select pmt_type, file_type from pmt_open order by id"));
		assertEquals(List.of("0"), rows("select pmt_type from pmt_periodic"));
		assertEquals(List.of("6 SDD:BIL:0CD1_pain.008"), rows("select pmt_type, file_type from pmt_template"));
		// Item 1 is typed by its order type, item 2 by its file type alone.
		assertEquals(List.of("7", "5"), rows("select pmt_type from send_item order by id"));
		// Signed payment 3 points to send item 3, which does not exist, so it stays null.
		assertEquals(List.of("7", "5", "null"), rows("select pmt_type from pmt_signed order by id"));
		// The unknown file type 'other' gives no payment type.
		assertEquals(List.of("0", "4", "null"), rows("select pmt_type from ds_order_details order by id"));
	}

	/**
	 * @return the statements that replace the open payments by ones of the order types, and the periodic payments by
	 *         one of the first order type
	 */
	private static String[] payments(String... orderTypes) {
		// Three fixed statements come first. orderTypes must not be empty, as the periodic payment
		// uses its first entry.
		String[] sql = new String[orderTypes.length + 3];
		sql[0] = "delete from pmt_open";
		sql[1] = "delete from pmt_periodic";
		sql[2] = "insert into pmt_periodic (id, bank_id, created, exec_ival, order_type) values (1, 1, current_timestamp, 0, '" + orderTypes[0] + "')";
		for (int i = 0; i < orderTypes.length; i++) {
			sql[i + 3] = "insert into pmt_open (id, bank_id, created, order_type) values (" + (i + 1) + ", 1, current_timestamp, '" + orderTypes[i] + "')";
		}
		return sql;
	}

	@Test
	void handler240SetsTheTypesOfBundesbankOrders() throws Exception {
		execute("h2", payments("XDT", "XCS"));
		execute("h2", "delete from pmt_template", "insert into pmt_template (id, order_type) values (1, 'XGK')",
				"delete from send_item", "insert into send_item (id, order_type, pmt_type) values (1, 'XTG', null), (2, 'CCT', 0)",
				"delete from pmt_signed", "insert into pmt_signed (id, send_id) values (1, 1), (2, 2)",
				"delete from ds_order_details", "insert into ds_order_details (id, file_type) values (1, 'XLK'), (2, 'DCT:BBK_gkdta')");
		run(240, DBType.H2);
		assertEquals(List.of("16 XCT:BBK:URG_dtbbksw", "26 DCT:BBK_csbbksw"),
				rows("select pmt_type, file_type from pmt_open order by id"));
		assertEquals(List.of("16"), rows("select pmt_type from pmt_periodic"));
		assertEquals(List.of("21 DCT:BBK_gkdta"), rows("select pmt_type, file_type from pmt_template"));
		// Signed payment 2 stays null although its send item already has type 0.
		assertEquals(List.of("18", "null"), rows("select pmt_type from pmt_signed order by id"));
		assertEquals(List.of("22", "21"), rows("select pmt_type from ds_order_details order by id"));
	}
}
