package de.garvovio.banking.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.garvovio.banking.database.api.DB;
import de.garvovio.banking.database.api.DatabaseConnection;
import de.garvovio.banking.database.api.JdbcSettings;
import de.garvovio.banking.database.api.TestDatabaseConnection;
import de.garvovio.banking.database.api.TestServers;
import de.garvovio.banking.database.vo.CmFolder;
import de.garvovio.persistence.DBType;
import de.garvovio.util.IProgressMonitorWrapper;

import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * DatabaseMigrationRunner driven like EclipseDatabaseMigrationRunner (a monitor wrapper without a monitor) copies a
 * filled H2 workspace database to PostgreSQL, MariaDB and MariaDB through the MySQL driver, and back to H2; the
 * copy is then started like after the restart.
 */
class DatabaseMigrationRunnerTest {

	/** The samples: both self-references, the originator's default account, a join table row. */
	private static final String[] SAMPLES = {"select parent_booking_id from cm_booking where id = 11",
			"select callback_id from send where id = 11", "select default_account_id from pmt_originator",
			"select tenant_id from bl_user_tenant"};

	@TempDir
	File workspace;

	@AfterEach
	void shutdown() {
		// Each test starts its own connection on a fresh workspace, so the previous one must be
		// closed first.
		DatabaseConnection.shutdown();
	}

	@Test
	void h2ToPostgresqlAndBackToH2() throws Exception {
		startFilledH2();
		// Captured from H2 before any migration; every target must reproduce exactly these counts
		// and samples.
		Map<String, String> expected = contents();
		// Kept from before the first migration so the test can later migrate back into the
		// workspace's H2 database.
		JdbcSettings h2 = new JdbcSettings(workspace);

		migrateAndRestart(TestServers.createPsqlDatabase(workspace, "DatabaseMigrationRunnerTest"));
		assertEquals(expected, contents());

		// back into the old H2 file of the workspace: its rows are replaced
		DB.sqlUpdate("delete from tenant").execute();
		// The tenant table is emptied only on PostgreSQL. A count of 0 after the way back shows
		// that H2's own tenant row 10 did not survive.
		expected.put("tenant", "0");
		migrateAndRestart(h2);
		assertEquals(expected, contents());

		// the copies keep their creation time (HistoryLog.created)
		assertEquals(Timestamp.valueOf("2020-01-02 03:04:05"),
				DB.sqlQuery("select created from pmt_open").findOne().getTimestamp("created"));
	}

	@Test
	void h2ToMariaDb() throws Exception {
		startFilledH2();
		Map<String, String> expected = contents();
		migrateAndRestart(TestServers.createMariaDbDatabase(workspace, "DatabaseMigrationRunnerTest"));
		assertEquals(expected, contents());
	}

	@Test
	void h2ToMariaDbThroughMySqlDriver() throws Exception {
		startFilledH2();
		Map<String, String> expected = contents();
		migrateAndRestart(TestServers.createMySqlDatabase(workspace, "DatabaseMigrationRunnerTest_mysql"));
		assertEquals(expected, contents());
	}

	@Test
	void testConnectionReportsTheDriverError() throws Exception {
		startFilledH2();
		JdbcSettings mariaDb = TestServers.createMariaDbDatabase(workspace, "DatabaseMigrationRunnerTest");
		// With testConnection true the runner only connects and copies nothing; null means it
		// succeeded.
		assertNull(run(mariaDb.getDbType(), mariaDb.getJdbcUrl(), mariaDb.getDbUser(), mariaDb.getDbPassword(), true));
		String error = run(mariaDb.getDbType(), mariaDb.getJdbcUrl(), mariaDb.getDbUser(), "wrong", true);
		// The message must carry the driver's own text, here the server's "Access denied" for the
		// wrong password.
		assertTrue(error.contains("Access denied"), error);
	}

	/**
	 * Starts the H2 database of the workspace with a row in every entity table (id 10, the required columns set)
	 * and the samples.
	 */
	private void startFilledH2() throws Exception {
		TestDatabaseConnection.start(workspace);
		try (Connection con = DatabaseConnection.getInstance().getServer().dataSource().getConnection()) {
			for (String table : entityTables()) {
				List<Object> values = new ArrayList<>();
				StringBuilder columns = new StringBuilder();
				// H2 reports table names in upper case. Locale.ROOT keeps the case mapping
				// independent of the default locale.
				ResultSet rs = con.getMetaData().getColumns(null, null, table.toUpperCase(Locale.ROOT), null);
				while (rs.next()) {
					// Only NOT NULL columns are filled; the rest stay null. Columns 4 and 5 of
					// getColumns are the column name and SQL type.
					if (rs.getInt("NULLABLE") == DatabaseMetaData.columnNoNulls) {
						columns.append(columns.length() == 0 ? "" : ", ").append(rs.getString(4));
						values.add(value(rs.getInt(5), rs.getString(4)));
					}
				}
				// One placeholder per value, e.g. three values give "?, ?, ?". A table without a
				// NOT NULL column would make repeat(-1) throw.
				execute(con, "insert into " + table + " (" + columns + ") values ("
						+ "?, ".repeat(values.size() - 1) + "?)", values.toArray());
			}
			// Rows with id 11 point at row 10 of the same table, so the copy must keep
			// self-referencing foreign keys intact.
			execute(con, "insert into cm_booking (id, parent_booking_id) values (11, 10)");
			execute(con, "insert into send (id, callback_id) values (11, 10)");
			execute(con, "update pmt_originator set default_account_id = 10");
			execute(con, "insert into bl_user_tenant (bl_user_id, tenant_id) values (10, 10)");
			// The inserts become visible to the Ebean queries in contents() only after this
			// commit.
			con.commit();
		}
	}

	/**
	 * Text columns get their lower-cased column name, timestamps a fixed time that is checked
	 * after the copy, the id column 10 and other types 1.
	 */
	private static Object value(int sqlType, String column) {
		switch (sqlType) {
		case Types.VARCHAR:
			return column.toLowerCase(Locale.ROOT);
		case Types.BOOLEAN:
			return Boolean.TRUE;
		case Types.TIMESTAMP:
			return Timestamp.valueOf("2020-01-02 03:04:05");
		default:
			return column.equals("ID") ? 10 : 1;
		}
	}

	private static void execute(Connection con, String sql, Object... values) throws Exception {
		try (PreparedStatement st = con.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				st.setObject(i + 1, values[i]);
			}
			st.execute();
		}
	}

	/**
	 * Tables come from Ebean's registered entity classes, so a new entity is covered without
	 * changing the test.
	 */
	private static List<String> entityTables() {
		List<String> tables = new ArrayList<>();
		for (Class<?> entity : DatabaseConnection.getInstance().getServerConfig().getClasses()) {
			tables.add(DatabaseConnection.getTableName(DB.getDefault(), entity));
		}
		return tables;
	}

	/**
	 * @return the row count of every entity table and the join table, and the samples
	 */
	private static Map<String, String> contents() {
		Map<String, String> contents = new TreeMap<>();
		List<String> tables = entityTables();
		// The join table has no entity class, so it is added by name.
		tables.add("bl_user_tenant");
		for (String table : tables) {
			// Counts are compared as text because drivers return different number types for
			// count(*).
			contents.put(table, DB.sqlQuery("select count(*) c from " + table).findOne().getString("c"));
		}
		for (String sample : SAMPLES) {
			// Only the first column of the single row counts. String.valueOf makes 10 from any
			// driver, and a null reference, comparable.
			contents.put(sample, String.valueOf(DB.sqlQuery(sample).findOne().values().iterator().next()));
		}
		return contents;
	}

	/**
	 * Migrates the current database to the target, stores the target's settings in the workspace like the wizard
	 * does and starts the target like the restart does; a new row there gets a fresh id.
	 */
	private void migrateAndRestart(JdbcSettings target) throws Exception {
		// false runs the full migration, not just the connection test.
		assertNull(run(target.getDbType(), target.getJdbcUrl(), target.getDbUser(), target.getDbPassword(), false));
		// The runner's "blnew" database is shut down before the target is opened again through the
		// stored settings.
		io.ebean.DB.byName("blnew").shutdown(false, false);
		DatabaseConnection.shutdown();
		target.storeSettings();
		TestDatabaseConnection.start(workspace);
		CmFolder folder = new CmFolder();
		DB.save(folder);
		// The highest copied id is 10, so the target's id generator must have been moved on: the
		// next folder gets 11.
		assertEquals(11, DB.getDefault().beanId(folder));
		// Removed again so the row counts still equal the expected ones.
		DB.delete(folder);
	}

	/**
	 * @return the runner's error message, null after success
	 */
	private String run(DBType type, String url, String user, String password, boolean testConnection)
			throws Exception {
		DatabaseMigrationRunner runner = new DatabaseMigrationRunner(type, url, user, password, testConnection,
				TestDatabaseConnection.LOGGER, workspace, Locale.ENGLISH);
		// Never cancels, and every sub monitor is the same object, so progress calls have no
		// effect.
		runner.run(new IProgressMonitorWrapper() {

			@Override
			public void beginTask(String name, int totalWork) {
			}

			@Override
			public void subTask(String subTask) {
			}

			@Override
			public boolean isCanceled() {
				return false;
			}

			@Override
			public void worked(int worked) {
			}

			@Override
			public void done() {
			}

			@Override
			public IProgressMonitorWrapper newSubMonitor(int subTicks) {
				return this;
			}
		});
		return runner.getErrorMessage();
	}
}
