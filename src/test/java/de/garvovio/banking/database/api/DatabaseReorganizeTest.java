/*
 * Seeds the workspace's H2 database with three accounts, two sharing bank, IBAN and currency, plus
 * rows in tables that point at accounts, then runs DatabaseReorganize.doIt and checks every
 * affected table. The helpers run raw SQL through DB and flatten query results into one list
 * string, so each assertion compares all column values of all rows in order. A second doIt must
 * report nothing, so the merge leaves no duplicates behind.
 */
package de.garvovio.banking.database.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.ebean.SqlRow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * DatabaseReorganize merges accounts with the same bank, IBAN and currency into the first one.
 */
class DatabaseReorganizeTest {

	@TempDir
	File workspace;

	@AfterEach
	void shutdown() {
		// Runs after each test so the connection started on this test's temporary workspace does
		// not outlive it.
		DatabaseConnection.shutdown();
	}

	@Test
	void mergesDuplicateAccountsAndMovesTheirReferences() throws Exception {
		TestDatabaseConnection.start(workspace);
		// accounts 1 and 2 are duplicates; 3 has the same IBAN at another bank
		execute("insert into account (id, bank_id, name, iban, currency, type) values (1, 1, 'first', 'DE01', 'EUR', 0)",
				"insert into account (id, bank_id, name, iban, currency, type, description) values (2, 1, 'second', 'DE01', 'EUR', 1, 'kept')",
				"insert into account (id, bank_id, name, iban, currency, type) values (3, 2, 'other', 'DE01', 'EUR', 0)",
				"insert into pmt_open (id, bank_id, account_id, created) values (1, 1, 2, current_timestamp)",
				"insert into pmt_open (id, bank_id, account_id, created) values (2, 2, 3, current_timestamp)",
				"insert into cm_booking (id, account_id) values (1, 2)",
				"insert into pmt_originator (id, default_account_id) values (1, 2)",
				// bank user 7 may use both accounts: the permission of the duplicate goes; that of bank user 8 moves
				"insert into account_permission (id, account_id, bank_user_id) values (1, 1, 7)",
				"insert into account_permission (id, account_id, bank_user_id) values (2, 2, 7)",
				"insert into account_permission (id, account_id, bank_user_id) values (3, 2, 8)",
				"insert into user_permission (id, account_permission_id, order_type) values (1, 2, 'CCT')",
				"insert into send_item_account (send_item_id, account_id) values (1, 1)",
				"insert into send_item_account (send_item_id, account_id) values (1, 2)",
				"insert into send_item_account (send_item_id, account_id) values (2, 2)");

		String merged = DatabaseReorganize.doIt();
		// The report names the kept account, then the merged one, comma separated and ending in a
		// newline; the regex allows extra text after each name but no comma inside it.
		assertTrue(merged.matches("first[^,]*, second[^,]*\n"), merged);

		assertEquals("[1, 3]", rows("select id from account order by id"));
		// Account 1 now carries description 'kept' and type 1, both from account 2.
		assertEquals("[kept, 1]", rows("select description, type from account where id = 1"));
		assertEquals("[1, 3]", rows("select account_id from pmt_open order by id"));
		assertEquals("[1]", rows("select account_id from cm_booking"));
		assertEquals("[1]", rows("select default_account_id from pmt_originator"));
		// Read as rows (1, 1, 7) and (3, 1, 8): permission 2 is gone because bank user 7 already
		// had one for account 1, and permission 3 now points at account 1.
		assertEquals("[1, 1, 7, 3, 1, 8]", rows("select * from account_permission order by id"));
		// Its only row hung on the deleted account permission 2.
		assertEquals("[]", rows("select * from user_permission"));
		// Send item 1 already linked account 1, so its link to 2 goes; send item 2's link moves to
		// 1.
		assertEquals("[1, 1, 2, 1]", rows("select * from send_item_account order by send_item_id"));

		assertEquals("", DatabaseReorganize.doIt());
	}

	private static void execute(String... statements) {
		for (String sql : statements) {
			DB.sqlUpdate(sql).execute();
		}
	}

	/**
	 * Row values are joined in result order, so two rows of three columns give six values; an
	 * empty result gives "[]".
	 */
	private static String rows(String sql) {
		List<Object> values = new ArrayList<>();
		for (SqlRow row : DB.sqlQuery(sql).findList()) {
			values.addAll(row.values());
		}
		return values.toString();
	}
}
