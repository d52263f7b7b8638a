package de.garvovio.banking.database.api;

import de.garvovio.persistence.DBType;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;

/**
 * The database servers of the tests. Each test class gets its own fresh database {@code bl_<name>}: it is dropped
 * and created again through a plain JDBC connection to the database {@code test}.
 * <p>
 * Settings (system property, else environment variable, else default):
 * </p>
 * <ul>
 * <li>{@code bl.test.psql.url} / {@code BL_TEST_PSQL_URL}: {@code jdbc:postgresql://127.0.0.1:5432/}</li>
 * <li>{@code bl.test.psql.user} / {@code BL_TEST_PSQL_USER}: the user running the tests (system property
 * user.name)</li>
 * <li>{@code bl.test.psql.password} / {@code BL_TEST_PSQL_PASSWORD}: empty</li>
 * <li>{@code bl.test.mariadb.url} / {@code BL_TEST_MARIADB_URL}: {@code jdbc:mariadb://127.0.0.1:3306/}</li>
 * <li>{@code bl.test.mariadb.user} / {@code BL_TEST_MARIADB_USER}: {@code root}</li>
 * <li>{@code bl.test.mariadb.password} / {@code BL_TEST_MARIADB_PASSWORD}: empty</li>
 * </ul>
 * <p>
 * A URL ends with "/"; the database name is appended.
 * </p>
 */
public final class TestServers {

	/**
	 * These are read once when the class is loaded, so system properties set later have no effect.
	 */
	private static final String PSQL_URL = setting("bl.test.psql.url", "jdbc:postgresql://127.0.0.1:5432/"); //$NON-NLS-1$ //$NON-NLS-2$
	private static final String PSQL_USER = setting("bl.test.psql.user", System.getProperty("user.name")); //$NON-NLS-1$ //$NON-NLS-2$
	private static final String PSQL_PASSWORD = setting("bl.test.psql.password", ""); //$NON-NLS-1$ //$NON-NLS-2$
	private static final String MARIADB_URL = setting("bl.test.mariadb.url", "jdbc:mariadb://127.0.0.1:3306/"); //$NON-NLS-1$ //$NON-NLS-2$
	private static final String MARIADB_USER = setting("bl.test.mariadb.user", "root"); //$NON-NLS-1$ //$NON-NLS-2$
	private static final String MARIADB_PASSWORD = setting("bl.test.mariadb.password", ""); //$NON-NLS-1$ //$NON-NLS-2$

	private TestServers() {
	}

	/**
	 * Creates the empty PostgreSQL database {@code bl_<name>}.
	 * @param workspace the workspace of the settings
	 * @param name the name, e.g. the test class name
	 * @return settings of type PSQL for the new database
	 * @throws SQLException if the server cannot be reached
	 */
	public static JdbcSettings createPsqlDatabase(File workspace, String name) throws SQLException {
		String database = recreate(PSQL_URL, PSQL_USER, PSQL_PASSWORD, name);
		return new JdbcSettings(workspace, DBType.PSQL, PSQL_URL + database, PSQL_USER, PSQL_PASSWORD);
	}

	/**
	 * Creates the empty MariaDB database {@code bl_<name>}, used through the MariaDB driver (jdbc:mariadb).
	 * @param workspace the workspace of the settings
	 * @param name the name, e.g. the test class name
	 * @return settings of type MARIADB for the new database
	 * @throws SQLException if the server cannot be reached
	 */
	public static JdbcSettings createMariaDbDatabase(File workspace, String name) throws SQLException {
		String database = recreate(MARIADB_URL, MARIADB_USER, MARIADB_PASSWORD, name);
		return new JdbcSettings(workspace, DBType.MARIADB, MARIADB_URL + database, MARIADB_USER, MARIADB_PASSWORD);
	}

	/**
	 * Creates the empty database {@code bl_<name>} on the MariaDB server, used through the MySQL driver
	 * (jdbc:mysql), as for a MySQL server.
	 * @param workspace the workspace of the settings
	 * @param name the name, e.g. the test class name
	 * @return settings of type MYSQL for the new database
	 * @throws SQLException if the server cannot be reached
	 */
	public static JdbcSettings createMySqlDatabase(File workspace, String name) throws SQLException {
		String database = recreate(MARIADB_URL, MARIADB_USER, MARIADB_PASSWORD, name);
		// Same server and credentials as MariaDB. Only the scheme changes, so the MySQL driver is
		// used.
		String url = MARIADB_URL.replace("jdbc:mariadb:", "jdbc:mysql:"); //$NON-NLS-1$ //$NON-NLS-2$
		return new JdbcSettings(workspace, DBType.MYSQL, url + database, MARIADB_USER, MARIADB_PASSWORD);
	}

	/**
	 * Drops and creates the database bl_&lt;name&gt; through the database "test" of the server.
	 * @return the name of the new database
	 */
	private static String recreate(String url, String user, String password, String name) throws SQLException {
		// Locale.ROOT keeps the lower-casing independent of the default locale, e.g. "FilterTest"
		// gives "bl_filtertest". The name goes unquoted into the statements, so it must be a plain
		// identifier.
		String database = "bl_" + name.toLowerCase(Locale.ROOT); //$NON-NLS-1$
		// The server must already have a database named test. The connection does not go to the
		// database that is about to be dropped.
		try (Connection con = DriverManager.getConnection(url + "test", user, password); //$NON-NLS-1$
				Statement st = con.createStatement()) {
			st.execute("DROP DATABASE IF EXISTS " + database); //$NON-NLS-1$
			st.execute("CREATE DATABASE " + database); //$NON-NLS-1$
		}
		return database;
	}

	/**
	 * @return the system property, else the environment variable of the same name in upper case with "_" for
	 *         ".", else the default
	 */
	private static String setting(String property, String defaultValue) {
		String env = System.getenv(property.toUpperCase(Locale.ROOT).replace('.', '_'));
		// A system property wins; the environment variable only serves as its default. For
		// example, "bl.test.psql.url" reads BL_TEST_PSQL_URL.
		return System.getProperty(property, env != null ? env : defaultValue);
	}
}
