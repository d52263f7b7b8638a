/*
 * Tests DBType, which picks a database kind from a JDBC connection's metadata or from a driver
 * class name or alias. It also tests the Dialect each kind carries, which builds SQL for column
 * types, column changes, renames, drops, literals and identity inserts. One test runs the H2
 * dialect's statements against an in-memory H2 database and checks the outcome through
 * INFORMATION_SCHEMA; the other tests compare the generated strings. For other products,
 * connection builds dynamic proxies that answer only the two metadata calls getInstance makes, so
 * no driver or server is needed.
 */
package de.garvovio.persistence;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class DBTypeTest {

	@Test
	void h2ConnectionGetsH2DialectWhoseStatementsRun() throws SQLException {
		// A named in-memory H2 database exists only while a connection to it is open, so it is
		// gone once this block closes con.
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:dbtypetest");
				Statement st = con.createStatement()) {
			Dialect d = DBType.getInstance(con).dialect;
			assertEquals(DBType.H2.dialect, d);
			st.execute("CREATE TABLE p (id INTEGER PRIMARY KEY)");
			// The column type comes from the dialect, so this also checks that getType yields SQL
			// that H2 accepts.
			st.execute("CREATE TABLE t (id INTEGER PRIMARY KEY, p_id INTEGER, name " + d.getType(Types.VARCHAR, 20)
					+ ", CONSTRAINT fk_t FOREIGN KEY (p_id) REFERENCES p(id))");
			st.execute("CREATE INDEX ix_t ON t (name)");
			// When type and nullability are unchanged the result is null, not an empty array, so
			// passing it to Arrays.asList would fail.
			assertNull(d.modifyColumn("t", "name", "varchar(20)", false, "varchar(20)", false));

			// Statements are collected first and then run in order: the index and foreign key
			// calls still name table t, so they must run before renameTable moves t to t2.
			List<String> sql = new ArrayList<>();
			// Widening to 40 and then making the column NOT NULL (last argument true) takes two
			// calls, and each call's array may hold several statements.
			sql.addAll(Arrays.asList(d.modifyColumn("t", "name", "varchar(20)", false, "varchar(40)", false)));
			sql.addAll(Arrays.asList(d.modifyColumn("t", "name", "varchar(40)", false, "varchar(40)", true)));
			sql.addAll(Arrays.asList(d.renameIndex("t", "ix_t", "ix_t2", new String[] {"name", "p_id"})));
			// The null argument is the index name, which the MySQL form also drops (see
			// renameAndDropStatements).
			sql.addAll(Arrays.asList(d.renameForeignKey("t", "fk_t", null, "fk_t2", new String[] {"p_id"}, "p", new String[] {"id"})));
			sql.add(d.renameTable("t", "t2"));
			// The literal has to escape the quote in O'Brien for the INSERT to parse; reading the
			// value back proves the stored text is unchanged.
			sql.add("INSERT INTO t2 (id, name) VALUES (1, " + d.toLiteralSqlValue(Types.VARCHAR, "O'Brien") + ")");
			for (String s : sql)
				st.execute(s);

			assertEquals("O'Brien", single(st, "SELECT name FROM t2"));
			// H2 keeps unquoted names in upper case, hence 'T2' and 'NAME'; 40 shows the widening
			// and NULLABLE 0 shows the column became NOT NULL.
			assertEquals("40 0", single(st, "SELECT CHARACTER_MAXIMUM_LENGTH || ' ' || NULLABLE FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = 'T2' AND COLUMN_NAME = 'NAME'"));
			// Both renamed objects must exist under their new names on the renamed table; DISTINCT
			// plus the ordering make the string independent of catalog order.
			assertEquals("FK_T2 IX_T2", single(st, "SELECT GROUP_CONCAT(DISTINCT n ORDER BY n SEPARATOR ' ') FROM ("
					+ "SELECT CONSTRAINT_NAME n FROM INFORMATION_SCHEMA.CONSTRAINTS WHERE TABLE_NAME = 'T2' AND CONSTRAINT_TYPE = 'REFERENTIAL' "
					+ "UNION SELECT INDEX_NAME FROM INFORMATION_SCHEMA.INDEXES WHERE TABLE_NAME = 'T2' AND INDEX_NAME LIKE 'IX%')"));
			st.execute(d.dropTable("t2"));
			st.execute(d.dropTable("p"));
		}
	}

	/**
	 * Returns the first column of the first row; if the query returns no row, getString fails.
	 */
	private static String single(Statement st, String query) throws SQLException {
		try (ResultSet rs = st.executeQuery(query)) {
			rs.next();
			return rs.getString(1);
		}
	}

	/**
	 * Products are told apart by name and, for HSQL, also by major version: 1 gives HSQL and 2
	 * gives HSQL2. MariaDB's product name maps to MYSQL, not to MARIADB.
	 */
	@ParameterizedTest
	@CsvSource({
			"MySQL, 8, MYSQL",
			"MariaDB, 10, MYSQL",
			"H2, 1, H2",
			"Oracle, 19, ORACLE",
			"Microsoft SQL Server, 15, MSSQL",
			"PostgreSQL, 16, PSQL",
			"DB2/LINUXX8664, 11, DB2",
			"DB2 UDB for AS/400, 7, DB2_AS400",
			"HSQL Database Engine, 1, HSQL",
			"HSQL Database Engine, 2, HSQL2"})
	void productNameSelectsType(String product, int majorVersion, DBType expected) throws SQLException {
		assertEquals(expected, DBType.getInstance(connection(product, majorVersion)));
	}

	/**
	 * Both full driver class names and short aliases such as PSQL, mysql5 or hypersonic resolve to
	 * a type.
	 */
	@ParameterizedTest
	@CsvSource({
			"com.mysql.cj.jdbc.Driver, MYSQL",
			"com.mysql.jdbc.Driver, MYSQL",
			"oracle.jdbc.driver.OracleDriver, ORACLE",
			"com.microsoft.sqlserver.jdbc.SQLServerDriver, MSSQL",
			"org.h2.Driver, H2",
			"org.apache.derby.jdbc.ClientDriver, DERBY",
			"PSQL, PSQL",
			"mysql5, MYSQL",
			"hypersonic, HSQL",
			"hsql2, HSQL2",
			"db2as400, DB2_AS400"})
	void driverClassOrAliasSelectsType(String name, DBType expected) {
		assertEquals(expected, DBType.getInstance(name));
	}

	@Test
	void unknownDatabaseIsRejected() {
		// The Apache Derby product name is rejected with IllegalStateException, even though the
		// Derby driver class name resolves to DERBY; an unknown driver name only has to throw some
		// RuntimeException.
		assertThrows(IllegalStateException.class, () -> DBType.getInstance(connection("Apache Derby", 10)));
		assertThrows(RuntimeException.class, () -> DBType.getInstance("org.sqlite.JDBC"));
	}

	private static Connection connection(String product, int majorVersion) {
		// Any metadata call other than these two throws, so these tests fail if getInstance starts
		// to need more of the metadata.
		DatabaseMetaData dmd = proxy(DatabaseMetaData.class, (p, m, a) -> switch (m.getName()) {
			case "getDatabaseProductName" -> product;
			case "getDatabaseMajorVersion" -> majorVersion;
			default -> throw new UnsupportedOperationException(m.getName());
		});
		return proxy(Connection.class, (p, m, a) -> {
			if (m.getName().equals("getMetaData"))
				return dmd;
			throw new UnsupportedOperationException(m.getName());
		});
	}

	private static <T> T proxy(Class<T> type, java.lang.reflect.InvocationHandler handler) {
		// A handler's return value must fit the method's return type; the boxed majorVersion is
		// unboxed by the proxy to the int that getDatabaseMajorVersion returns.
		return type.cast(Proxy.newProxyInstance(DBTypeTest.class.getClassLoader(), new Class<?>[] {type}, handler));
	}

	@Test
	void columnTypesFollowSizeLimits() {
		// The size picks the type at each product's limit: MySQL gives mediumtext for 65536 and
		// longtext for 16777216, Oracle keeps varchar2 at 4000 but gives long at 4001, and SQL
		// Server keeps varbinary at 8000 but gives image at 8001.
		assertEquals("varchar(255)", DBType.MYSQL.dialect.getType(Types.VARCHAR, 255));
		assertEquals("mediumtext", DBType.MYSQL.dialect.getType(Types.VARCHAR, 65536));
		assertEquals("longtext", DBType.MARIADB.dialect.getType(Types.VARCHAR, 16777216));
		assertEquals("tinyblob", DBType.MYSQL.dialect.getType(Types.VARBINARY, 255));
		assertEquals("varchar2(4000 char)", DBType.ORACLE.dialect.getType(Types.VARCHAR, 4000));
		assertEquals("long", DBType.ORACLE.dialect.getType(Types.VARCHAR, 4001));
		assertEquals("varbinary(8000)", DBType.MSSQL.dialect.getType(Types.VARBINARY, 8000));
		assertEquals("image", DBType.MSSQL.dialect.getType(Types.VARBINARY, 8001));
		// The one-argument getType serves types without a size; an unmapped type such as ARRAY
		// throws IllegalArgumentException.
		assertEquals("int8", DBType.PSQL.dialect.getType(Types.BIGINT));
		assertThrows(IllegalArgumentException.class, () -> DBType.PSQL.dialect.getType(Types.ARRAY));

		// getVarcharColumn is a separate mapping on DBType itself: above 4000 Oracle gets CLOB
		// here, where the dialect gives long.
		assertEquals("VARCHAR2(4000 char)", DBType.ORACLE.getVarcharColumn(4000));
		assertEquals("CLOB", DBType.ORACLE.getVarcharColumn(4001));
		assertEquals("VARGRAPHIC(10)", DBType.DB2.getVarcharColumn(10));
		assertEquals("VARCHAR(10)", DBType.PSQL.getVarcharColumn(10));
	}

	@Test
	void modifyColumnEmitsOnlyNeededChanges() {
		// When neither type nor nullability changes, these three dialects emit no statement at
		// all.
		for (DBType type : new DBType[] {DBType.ORACLE, DBType.MSSQL, DBType.PSQL})
			assertNull(type.dialect.modifyColumn("t", "c", "int", true, "int", true), type.name());
		// MySQL redefines the whole column, so NOT NULL is always repeated
		assertArrayEquals(new String[] {"ALTER TABLE t MODIFY COLUMN c bigint NOT NULL"},
				DBType.MYSQL.dialect.modifyColumn("t", "c", "int", true, "bigint", true));
		// Oracle rejects NOT NULL on a column that already is
		assertArrayEquals(new String[] {"ALTER TABLE t MODIFY c bigint"}, DBType.ORACLE.dialect.modifyColumn("t", "c", "int", true, "bigint", true));
		// Going from NOT NULL to nullable on Oracle needs an explicit NULL.
		assertArrayEquals(new String[] {"ALTER TABLE t MODIFY c int NULL"}, DBType.ORACLE.dialect.modifyColumn("t", "c", "int", true, "int", false));
		assertArrayEquals(new String[] {"ALTER TABLE t ALTER COLUMN c bigint NOT NULL"},
				DBType.MSSQL.dialect.modifyColumn("t", "c", "int", false, "bigint", true));
		// PostgreSQL gets one statement per change, first the type and then the nullability.
		assertArrayEquals(new String[] {"ALTER TABLE t ALTER COLUMN c SET DATA TYPE int8", "ALTER TABLE t ALTER COLUMN c DROP NOT NULL"},
				DBType.PSQL.dialect.modifyColumn("t", "c", "int4", true, "int8", false));
	}

	@Test
	void renameAndDropStatements() {
		assertEquals("RENAME TABLE a TO b", DBType.MARIADB.dialect.renameTable("a", "b"));
		assertEquals("ALTER TABLE a RENAME TO b", DBType.PSQL.dialect.renameTable("a", "b"));
		assertEquals("exec sp_rename 'a','b'", DBType.MSSQL.dialect.renameTable("a", "b"));
		assertEquals("RENAME a TO b", DBType.ORACLE.dialect.renameTable("a", "b"));
		assertEquals("DROP TABLE a PURGE", DBType.ORACLE.dialect.dropTable("a"));

		assertArrayEquals(new String[] {"DROP INDEX ix ON t"}, DBType.MYSQL.dialect.dropIndexOn("ix", "t"));
		assertArrayEquals(new String[] {"DROP INDEX IF EXISTS ix ON t"}, DBType.MSSQL.dialect.dropIndexOn("ix", "t"));
		assertArrayEquals(new String[] {"ALTER TABLE t CHANGE COLUMN a b int NOT NULL"}, DBType.MYSQL.dialect.renameColumn("t", "a", "b", "int", true));
		assertArrayEquals(new String[] {"exec sp_rename 't.a','b', 'COLUMN'"}, DBType.MSSQL.dialect.renameColumn("t", "a", "b", "int", true));
		// On MySQL, renaming a foreign key means dropping it, dropping its index, then adding it
		// again under the new name with the given column lists.
		assertArrayEquals(new String[] {"ALTER TABLE t DROP FOREIGN KEY fk", "DROP INDEX ix ON t", "ALTER TABLE t ADD CONSTRAINT fk2 FOREIGN KEY (a,b) REFERENCES p(x,y)"},
				DBType.MYSQL.dialect.renameForeignKey("t", "fk", "ix", "fk2", new String[] {"a", "b"}, "p", new String[] {"x", "y"}));
	}

	@Test
	void literalValuesAndIdentityInsert() {
		// Booleans become 1 on SQL Server but the words true and false on PostgreSQL; on MySQL
		// bytes become a 0x hex literal, so 0 and -1 give 00FF.
		assertEquals("1", DBType.MSSQL.dialect.toLiteralSqlValue(Types.BOOLEAN, true));
		assertEquals("false", DBType.PSQL.dialect.toLiteralSqlValue(Types.BOOLEAN, false));
		assertEquals("0x00FF", DBType.MYSQL.dialect.toLiteralSqlValue(Types.BLOB, new byte[] {0, -1}));
		// Months in GregorianCalendar start at 0, so this is 2020-01-02 15:04:05 in the default
		// time zone, and the expected literals show that same wall time.
		java.util.Date date = new GregorianCalendar(2020, 0, 2, 15, 4, 5).getTime();
		assertEquals("'2020-01-02 15:04:05'", DBType.MYSQL.dialect.toLiteralSqlValue(Types.TIMESTAMP, date));
		assertEquals("'2020-01-02 15:04:05'", DBType.PSQL.dialect.toLiteralSqlValue(Types.TIMESTAMP, date));
		// SQL Server's form puts a T between date and time, and Oracle's is prefixed with
		// timestamp.
		assertEquals("'2020-01-02T15:04:05'", DBType.MSSQL.dialect.toLiteralSqlValue(Types.TIMESTAMP, date));
		assertEquals("'2020-01-02 15:04:05'", DBType.H2.dialect.toLiteralSqlValue(Types.TIMESTAMP, date));
		assertEquals("timestamp'2020-01-02 15:04:05'", DBType.ORACLE.dialect.toLiteralSqlValue(Types.TIMESTAMP, date));
		assertThrows(RuntimeException.class, () -> DBType.PSQL.dialect.toLiteralSqlValue(Types.ARRAY, new Object[0]));

		String insert = "insert into bank (id) values (1)";
		// SQL Server wraps the insert in IDENTITY_INSERT ON and OFF for the table named after
		// into; PostgreSQL returns it unchanged.
		assertEquals("SET IDENTITY_INSERT bank ON " + insert + " SET IDENTITY_INSERT bank OFF", DBType.MSSQL.dialect.addSetIdentityInsert(insert));
		assertEquals(insert, DBType.PSQL.dialect.addSetIdentityInsert(insert));
		for (DBType type : new DBType[] {DBType.MSSQL, DBType.PSQL}) {
			// Both dialects reject a statement that is not an insert or that has no values part,
			// even PostgreSQL, which would leave a valid one unchanged.
			assertThrows(RuntimeException.class, () -> type.dialect.addSetIdentityInsert("update bank set id = 2"));
			assertThrows(RuntimeException.class, () -> type.dialect.addSetIdentityInsert("insert into bank"));
		}
	}
}
