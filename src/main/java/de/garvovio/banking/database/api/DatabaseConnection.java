/*
 * Holds the application-wide Ebean database built from the workspace JDBC settings, plus an
 * optional readonly database. The constructor loads jdbc.properties, or writes the subclass's
 * defaults when it is missing. It then creates the default server "bl" with the entity classes
 * from registerEntityClasses. If jdbc.readonly.properties exists, it also creates a "readonly"
 * server and turns on DB.USE_READONLY_DB. The static accessors read the shared connection field
 * and throw NullPointerException while it is unset. The class also provides table-name helpers,
 * MSSQL identity-insert switching, and a non-UI way to run update scripts.
 */
package de.garvovio.banking.database.api;

import de.garvovio.banking.database.DatabaseUpdateRunner;
import de.garvovio.banking.database.vo.ApplicationInfo;
import de.garvovio.persistence.DBType;

import io.ebean.DatabaseFactory;
import io.ebean.Transaction;
import io.ebean.config.DatabaseConfig;
import io.ebean.config.TableName;
import io.ebean.config.dbplatform.IdType;
import io.ebean.config.dbplatform.mariadb.MariaDbPlatform;
import io.ebeaninternal.api.SpiEbeanServer;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Map;

public abstract class DatabaseConnection {

	/**
	 * Shared instance returned by getInstance; it is protected so subclasses can assign it, and
	 * shutdown clears it.
	 */
	protected static DatabaseConnection connection;

	/**
	 * Kept separate from the instance so shutdown can close it even if the main connection is
	 * already null.
	 */
	protected static io.ebean.Database readonlyConnection;

	public static DatabaseConnection getInstance() {
		return connection;
	}

	public static String getDatabaseType() {
		return connection.dbType.toString();
	}

	public static String getDatabaseSchema() {
		return connection.jdbcSettings.getSchema();
	}

	public static void shutdown() {
		if (connection != null) {
			// Ebean's shutdown(shutdownDataSource, deregisterDriver) closes the connection pool
			// but leaves the JDBC driver registered.
			connection.server.shutdown(true, false);
			connection = null;
		}
		if (readonlyConnection != null) {
			readonlyConnection.shutdown(true, false);
			readonlyConnection = null;
		}
	}

	/**
	 * Builds a non-default server named "blnew" for other settings, registering the same entity
	 * classes as the current default configuration; getInstance must be non-null.
	 */
	public static io.ebean.Database createNewEbeanServer(JdbcSettings settings) {
		DatabaseConfig config = initEbeanServerConfig("blnew", settings, false);
		for (Class<?> c : getInstance().getServerConfig().getClasses()) {
			config.addClass(c);
		}
		return DatabaseFactory.create(config);
	}

	protected DBType dbType;
	protected final JdbcSettings jdbcSettings;
	private final DatabaseConfig serverConfig;
	private final io.ebean.Database server;

	protected DatabaseConnection(File databasePathAndWorkspaceLocation) throws IOException {
		// When jdbc.properties is absent, the subclass's defaults are written out so the next
		// start reads them from the file.
		if (new File(databasePathAndWorkspaceLocation, "jdbc.properties").exists()) { //$NON-NLS-1$
			jdbcSettings = new JdbcSettings(databasePathAndWorkspaceLocation);
		} else {
			jdbcSettings = createDefaultSettings(databasePathAndWorkspaceLocation);
			jdbcSettings.storeSettings();
		}

		// true makes this the Ebean default server, which the io.ebean.DB static calls and the DB
		// facade use.
		serverConfig = initEbeanServerConfig("bl", jdbcSettings, true); //$NON-NLS-1$
		registerEntityClasses(serverConfig);

		server = DatabaseFactory.create(serverConfig);

		// create a readonly-connection if a readonly configuration exists
		File readonlyFile = new File(databasePathAndWorkspaceLocation, "jdbc.readonly.properties"); //$NON-NLS-1$
		// isFile rather than exists, so a directory with that name does not enable the readonly
		// server.
		if (readonlyFile.isFile()) {
			JdbcSettings readonlySettings = new JdbcSettings(databasePathAndWorkspaceLocation, readonlyFile);
			DatabaseConfig config = initEbeanServerReadonlyConfig(readonlySettings);
			registerEntityClasses(config);
			readonlyConnection = DatabaseFactory.create(config);
			DB.USE_READONLY_DB = true;
			System.out.println("Using a readonly-database connection to speed up."); //$NON-NLS-1$
		}

		else {
			DB.USE_READONLY_DB = false;
			System.out.println("Not using a readonly-database connection."); //$NON-NLS-1$
		}
	}

	public io.ebean.Database getServer() {
		return server;
	}

	public void setDbType(DBType dbType) {
		this.dbType = dbType;
	}

	public DBType getDbType() {
		return dbType;
	}

	protected abstract JdbcSettings createDefaultSettings(File workspaceLocation) throws IOException;

	/**
	 * Builds an embedded H2 URL under ${workspace_loc}. With enableAutoServer true the result is
	 * "jdbc:h2:${workspace_loc}/bl;AUTO_SERVER=true;AUTO_SERVER_PORT=9090;MVCC=true;IGNORECASE=true",
	 * which lets other processes open the same file through port 9090; with false the AUTO_SERVER
	 * part is omitted.
	 */
	protected JdbcSettings getDefaultDataSourceConfig(File databasePathAndWorkspaceLocation, boolean enableAutoServer) {

		StringBuilder sb = new StringBuilder("jdbc:h2:"); //$NON-NLS-1$
		sb.append("${workspace_loc}/bl"); //$NON-NLS-1$
		if (enableAutoServer) {
			sb.append(";AUTO_SERVER=true;AUTO_SERVER_PORT=9090"); //$NON-NLS-1$
		}
		sb.append(";MVCC=true;IGNORECASE=true"); //$NON-NLS-1$

		return new JdbcSettings(databasePathAndWorkspaceLocation, DBType.H2, sb.toString(), "bl", "_bl_"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	private static DatabaseConfig initEbeanServerConfig(String name, JdbcSettings jdbcSettings, boolean defaultServer) {
		DatabaseConfig config = new DatabaseConfig();
		// Properties from the settings are loaded first, and the explicit setters that follow
		// override them, so DDL generation and running stay off whatever the file says.
		config.loadFromProperties(jdbcSettings.getEbeanProperties());
		config.setName(name);
		config.setDdlGenerate(false);
		config.setDdlRun(false);
		config.setDefaultServer(defaultServer);
		// Registration puts the server in Ebean's name registry, which DB.byName("readonly") and
		// similar lookups depend on.
		config.setRegister(true);
		config.setResourceDirectory("."); //$NON-NLS-1$

		// The platform is chosen by URL prefix. H2 and Oracle use sequences for ids, SQL Server is
		// pinned to the sqlserver16 platform, and MariaDB gets a custom platform. Any other prefix
		// keeps what loadFromProperties set.
		if (jdbcSettings.getJdbcUrl().startsWith("jdbc:h2:") || jdbcSettings.getJdbcUrl().startsWith("jdbc:oracle")) { //$NON-NLS-1$ //$NON-NLS-2$
			config.setIdType(IdType.SEQUENCE);
		} else if (jdbcSettings.getJdbcUrl().startsWith("jdbc:sqlserver:")) { //$NON-NLS-1$
			config.setDatabasePlatformName("sqlserver16");
		} else if (jdbcSettings.getJdbcUrl().startsWith("jdbc:mariadb")) { //$NON-NLS-1$

			// disable the forward-only hint on find iterate for MariaDB
			MariaDbPlatform platform = new MariaDbPlatform();
			platform.setForwardOnlyHintOnFindIterate(false);
			config.setDatabasePlatform(platform);
		}
		return config;
	}

	private static DatabaseConfig initEbeanServerReadonlyConfig(JdbcSettings jdbcSettings) {
		// this connection is never the default
		return initEbeanServerConfig("readonly", jdbcSettings, false); //$NON-NLS-1$
	}

	public DatabaseConfig getServerConfig() {
		return serverConfig;
	}

	protected abstract void registerEntityClasses(DatabaseConfig config);

	/**
	 * On MSSQL, issues "SET IDENTITY_INSERT <table> ON" or "OFF" so explicit ids can be written
	 * into identity columns. It does nothing for other types and for ApplicationInfo. The
	 * statement runs in its own transaction, committed immediately and closed by
	 * try-with-resources.
	 */
	public void switchIdentityInsert(Class<?> beanClazz, boolean onOrOff) throws SQLException {

		// only needed for MSSQL
		if (dbType != DBType.MSSQL || beanClazz == ApplicationInfo.class)
			return;

		StringBuilder sb = new StringBuilder("SET IDENTITY_INSERT ");//$NON-NLS-1$
		sb.append(getTableName(beanClazz));
		if (onOrOff) {
			sb.append(" ON"); //$NON-NLS-1$
		} else {
			sb.append(" OFF"); //$NON-NLS-1$
		}

		try (Transaction t = DB.beginTransaction()) {
			t.connection().createStatement().execute(sb.toString());
			t.commit();
		}
	}

	/**
	 * Uses the naming convention of this connection's main configuration and returns the qualified
	 * name, so a configured schema prefix is included.
	 */
	public String getTableName(Class<?> beanClass) {
		return serverConfig.getNamingConvention().getTableName(beanClass).getQualifiedName();
	}

	/**
	 * Utils to get Database information
	 */

	public static String getM2MJoinTableName(io.ebean.Database server, Class<?> local, Class<?> target) {

		// The cast requires an Ebean server implementation exposing SpiEbeanServer; anything else
		// throws ClassCastException.
		DatabaseConfig config = ((SpiEbeanServer) server).config();
		TableName localTable = config.getNamingConvention().getTableName(local);
		TableName targetTable = config.getNamingConvention().getTableName(target);

		return config.getNamingConvention().getM2MJoinTableName(localTable, targetTable).getQualifiedName();
	}

	public static String getTableName(io.ebean.Database server, Class<?> beanClass) {
		return ((SpiEbeanServer) server).config().getNamingConvention().getTableName(beanClass).getQualifiedName();
	}

	public void doUpdates(DatabaseUpdateRunner updateRunner) throws SQLException {
		// The schema is read from the static connection, not from this instance, so the two must
		// be the same object for the right schema to be used.
		DBType dbType = updateRunner.checkDatabaseConnection(getServer(), null, connection.jdbcSettings.getSchema());
		DatabaseConnection.getInstance().setDbType(dbType);
		Map<Integer, String> updates = updateRunner.findDatabaseUpdateScripts(getServer(), dbType);
		// Scripts run in map key order without any UI; the first SQLException stops the loop and
		// propagates to the caller.
		for (Integer key : updates.keySet()) {
			updateRunner.executeUpdate(getServer(), dbType, connection.jdbcSettings.getSchema(), updates.get(key), key);
		}
	}
}
