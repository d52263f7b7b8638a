package de.garvovio.banking.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.garvovio.banking.database.api.DatabaseConnection;
import de.garvovio.banking.database.api.JdbcSettings;
import de.garvovio.banking.database.api.TestDatabaseConnection;
import de.garvovio.banking.database.api.TestServers;
import de.garvovio.banking.database.vo.CmFolder;
import de.garvovio.persistence.DBType;

import io.ebean.Database;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The ddl-scripts: schema creation and the update to 240 through DatabaseUpdateRunner on H2, PostgreSQL and MariaDB
 * (see {@link TestServers}); the scripts of all six types parsed with the runner's rules.
 */
class DatabaseSchemaTest {

	/**
	 * h2 is compared with itself too, which checks that the reference parse is stable.
	 */
	private static final String[] TYPES = {"h2", "mysql", "mariadb", "psql", "mssql", "oracle"};

	@TempDir
	File workspace;

	@AfterEach
	void shutdown() {
		DatabaseConnection.shutdown();
	}

	@Test
	void h2DefaultDatabaseGetsSchema() throws Exception {
		TestDatabaseConnection.init(workspace);
		// H2 takes ids from the sequence <table>_SEQ.
		createUpdateAndInsert(null, DBType.H2, "alter sequence cm_folder_SEQ restart with 7");
	}

	@Test
	void postgresqlGetsSchema() throws Exception {
		init(TestServers.createPsqlDatabase(workspace, "DatabaseSchemaTest"));
		// the sequence name DatabaseMigrationRunner.updateSequenceNumber uses: <table>_<id column>_SEQ
		createUpdateAndInsert(null, DBType.PSQL, "alter sequence cm_folder_id_SEQ restart with 7");
	}

	@Test
	void mariaDbThroughMySqlDriverIsDetectedAsMySql() throws Exception {
		init(TestServers.createMySqlDatabase(workspace, "DatabaseSchemaTest_mysql"));
		// The MySQL driver reports MySQL even on a MariaDB server. Ids there come from
		// auto_increment.
		createUpdateAndInsert(null, DBType.MYSQL, "alter table cm_folder auto_increment = 7");
	}

	@Test
	void mariaDbAsMigrationTargetGetsMariaDbSchema() throws Exception {
		init(TestServers.createMariaDbDatabase(workspace, "DatabaseSchemaTest_mariadb"));
		// The type is passed in instead of detected (null), as for a migration target.
		createUpdateAndInsert(DBType.MARIADB, DBType.MARIADB, "alter table cm_folder auto_increment = 7");
	}

	/**
	 * MSSQL and Oracle cannot be run here: all scripts must split into statements by the runner's rules and create
	 * the same tables with the same columns.
	 */
	@Test
	void allCreateScriptsParseIntoTheSameTables() throws Exception {
		Map<String, String> h2Tables = tables("h2");
		// Guards against a vacuous comparison if the h2 script parsed into no tables.
		assertTrue(h2Tables.containsKey("cm_statement"), h2Tables.keySet().toString());
		for (String type : TYPES) {
			Map<String, String> typeTables = tables(type);
			assertEquals(h2Tables.keySet(), typeTables.keySet(), type);
			for (String table : h2Tables.keySet()) {
				// Column names are compared as one ordered string, so their order must match too.
				assertEquals(h2Tables.get(table), typeTables.get(table), type + ": " + table);
			}
		}
	}

	private void init(JdbcSettings settings) throws IOException {
		settings.storeSettings();
		TestDatabaseConnection.init(workspace);
	}

	/**
	 * Creates the schema on the empty database of the current connection, finds it again, updates it from 239 to
	 * 240, and inserts an entity whose id must be 7 after restartIdSql.
	 */
	private static void createUpdateAndInsert(DBType givenType, DBType expectedType, String restartIdSql)
			throws SQLException {
		Database server = DatabaseConnection.getInstance().getServer();
		DatabaseUpdateRunner runner = new DatabaseUpdateRunner(TestDatabaseConnection.LOGGER, null);
		// On the empty database the check creates the schema, which must end at layout 240.
		assertEquals(expectedType, runner.checkDatabaseConnection(server, givenType, null));
		assertEquals("240", dbLayout(server));
		// A freshly created schema has no pending updates.
		assertTrue(runner.findDatabaseUpdateScripts(server, expectedType).isEmpty());

		// found again: running the create script a second time would fail on the existing tables
		runner = new DatabaseUpdateRunner(TestDatabaseConnection.LOGGER, null);
		// Checking again must not create the schema a second time.
		assertEquals(expectedType, runner.checkDatabaseConnection(server, givenType, null));

		// a database at 239 gets update_240 and DatabaseUpdateHandler240
		server.sqlUpdate("update applicationinfo set prop_value='239' where prop_name='db_layout'").execute();
		Map<Integer, String> updates = runner.findDatabaseUpdateScripts(server, expectedType);
		// Exactly the one update from 239 to 240 is found.
		assertEquals(List.of(240), new ArrayList<>(updates.keySet()));
		runner.executeUpdate(server, expectedType, null, updates.get(240), 240);
		assertEquals("240", dbLayout(server));

		// ids come from where the Ebean platform and DatabaseMigrationRunner expect them
		server.sqlUpdate(restartIdSql).execute();
		CmFolder folder = new CmFolder();
		server.save(folder);
		// 7 shows the new id came from the restarted sequence or auto_increment.
		assertEquals(7, server.beanId(folder));
	}

	private static String dbLayout(Database server) {
		return server.sqlQuery("select prop_value from applicationinfo where prop_name='db_layout'").findOne()
				.getString("prop_value");
	}

	/**
	 * Runs the create script of the type against a connection that only records the statements.
	 * @return the created tables, each with its column names
	 */
	private static Map<String, String> tables(String type) throws Exception {
		List<String> statements = new ArrayList<>();
		Connection recorder = (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(),
				new Class<?>[] {Connection.class}, (proxy, method, args) -> {
					// Records each prepared statement. Statement methods return false, so the
					// runner may only call void or boolean methods on them. Any other connection
					// call throws, which exposes unexpected use.
					switch (method.getName()) {
					case "prepareStatement":
						statements.add((String) args[0]);
						return Proxy.newProxyInstance(PreparedStatement.class.getClassLoader(),
								new Class<?>[] {PreparedStatement.class}, (p, m, a) -> false);
					case "getAutoCommit":
						// Auto-commit true means the runner has no reason to commit.
						return true;
					default:
						throw new UnsupportedOperationException(method.getName());
					}
				});
		// The method is private and is found by name and parameter types; renaming it breaks the
		// test.
		Method execute = DatabaseUpdateRunner.class.getDeclaredMethod("executeDatabaseScriptFromInputStream",
				Connection.class, InputStream.class);
		execute.setAccessible(true);
		execute.invoke(new DatabaseUpdateRunner(TestDatabaseConnection.LOGGER, null), recorder,
				DatabaseUpdateRunner.class.getResourceAsStream("/ddl-scripts/create_" + type + ".sql"));

		Map<String, String> tables = new TreeMap<>();
		// Matches only if the runner has put each statement on one line, since . does not match
		// line breaks.
		Pattern table = Pattern.compile("create table (\\w+) \\((.*)\\)");
		// "id integer, name varchar(10), constraint pk primary key (id)" yields "id name ";
		// constraint clauses are skipped below.
		Pattern column = Pattern.compile("(?:^|, ) *(\\w+) ");
		for (String statement : statements) {
			// The runner must strip the trailing semicolon and pass only creates and inserts.
			assertTrue(statement.matches("(create (table|sequence|index)|insert into) .*[^;]"), type + ": " + statement);
			Matcher m = table.matcher(statement);
			if (m.matches()) {
				StringBuilder columns = new StringBuilder();
				Matcher c = column.matcher(m.group(2));
				while (c.find()) {
					if (!c.group(1).equals("constraint")) {
						columns.append(c.group(1)).append(' ');
					}
				}
				tables.put(m.group(1), columns.toString());
			}
		}
		return tables;
	}
}
