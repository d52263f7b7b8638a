package de.garvovio.banking.database.api;

import de.garvovio.persistence.DBType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * JDBC connection settings, stored in {@code <workspace>/jdbc.properties}.
 * A JDBC URL may contain {@code ${workspace_loc}}, which stands for the workspace directory.
 */
public class JdbcSettings {

	private static final String FILE_NAME = "jdbc.properties"; //$NON-NLS-1$

	private static final String WORKSPACE_LOC = "${workspace_loc}"; //$NON-NLS-1$

	private static final String KEY_TYPE = "jdbc.type"; //$NON-NLS-1$
	private static final String KEY_URL = "jdbc.url"; //$NON-NLS-1$
	private static final String KEY_USER = "jdbc.user"; //$NON-NLS-1$
	private static final String KEY_PASSWORD = "jdbc.password"; //$NON-NLS-1$
	private static final String KEY_SCHEMA = "jdbc.schema"; //$NON-NLS-1$

	/**
	 * DatabaseConfig.loadFromProperties runs before setName, so Ebean reads the datasource under its default
	 * server name "db"
	 */
	private static final String EBEAN_PREFIX = "datasource.db."; //$NON-NLS-1$

	/** the workspace, may be null for settings that are never stored */
	private final File workspace;
	private final DBType dbType;
	/** the URL as stored, may contain ${workspace_loc} */
	private String jdbcUrl;
	private final String dbUser;
	private final String dbPassword;
	/** the database schema, may be null */
	private final String schema;

	/**
	 * Reads {@code <workspace>/jdbc.properties}.
	 * @param workspace the workspace directory
	 * @throws IOException if the file cannot be read
	 */
	public JdbcSettings(File workspace) throws IOException {
		this(workspace, new File(workspace, FILE_NAME));
	}

	/**
	 * Reads the settings from the given file.
	 * @param workspace the workspace directory
	 * @param propertiesFile the properties file to read
	 * @throws IOException if the file cannot be read
	 */
	public JdbcSettings(File workspace, File propertiesFile) throws IOException {
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(propertiesFile)) {
			properties.load(in);
		}
		this.workspace = workspace;
		// A missing jdbc.type gives null, and Enum.valueOf then throws NullPointerException; an
		// unknown name throws IllegalArgumentException.
		this.dbType = DBType.valueOf(properties.getProperty(KEY_TYPE));
		// Any other missing key leaves its field null; put skips null values when storing, so the
		// key stays absent.
		this.jdbcUrl = properties.getProperty(KEY_URL);
		this.dbUser = properties.getProperty(KEY_USER);
		this.dbPassword = properties.getProperty(KEY_PASSWORD);
		this.schema = properties.getProperty(KEY_SCHEMA);
	}

	/**
	 * In-memory settings without a schema.
	 * @param workspace the workspace directory, may be null
	 * @param dbType the database type
	 * @param jdbcUrl the JDBC URL, may contain ${workspace_loc}
	 * @param dbUser the database user
	 * @param dbPassword the database password
	 */
	public JdbcSettings(File workspace, DBType dbType, String jdbcUrl, String dbUser, String dbPassword) {
		this.workspace = workspace;
		this.dbType = dbType;
		this.jdbcUrl = jdbcUrl;
		this.dbUser = dbUser;
		this.dbPassword = dbPassword;
		this.schema = null;
	}

	/**
	 * Writes the settings to {@code <workspace>/jdbc.properties}.
	 * @throws IOException if the file cannot be written
	 */
	public void storeSettings() throws IOException {
		Properties properties = new Properties();
		put(properties, KEY_TYPE, dbType.name());
		// The URL is stored unresolved. ${workspace_loc} is replaced only by getJdbcUrl, so the
		// file holds no absolute workspace path.
		put(properties, KEY_URL, jdbcUrl);
		put(properties, KEY_USER, dbUser);
		put(properties, KEY_PASSWORD, dbPassword);
		put(properties, KEY_SCHEMA, schema);
		try (OutputStream out = new FileOutputStream(new File(workspace, FILE_NAME))) {
			// Replaces the whole file; keys this object does not hold are not kept.
			properties.store(out, null);
		}
	}

	/**
	 * @return the datasource properties for {@code DatabaseConfig.loadFromProperties}
	 */
	public Properties getEbeanProperties() {
		Properties properties = new Properties();
		// Ebean gets the resolved URL, not the stored one.
		put(properties, EBEAN_PREFIX + "url", getJdbcUrl()); //$NON-NLS-1$
		put(properties, EBEAN_PREFIX + "username", dbUser); //$NON-NLS-1$
		put(properties, EBEAN_PREFIX + "password", dbPassword); //$NON-NLS-1$
		// For a type without a known driver getDriver returns null, and the driver key is left
		// out.
		put(properties, EBEAN_PREFIX + "driver", getDriver()); //$NON-NLS-1$
		put(properties, EBEAN_PREFIX + "schema", schema); //$NON-NLS-1$
		return properties;
	}

	/**
	 * Properties rejects null values, so null means "leave the key out".
	 */
	private static void put(Properties properties, String key, String value) {
		if (value != null) {
			properties.setProperty(key, value);
		}
	}

	private String getDriver() {
		switch (dbType) {
		case H2:
			return "org.h2.Driver"; //$NON-NLS-1$
		case HSQL:
			return "org.hsqldb.jdbc.JDBCDriver"; //$NON-NLS-1$
		case MYSQL:
			return "com.mysql.cj.jdbc.Driver"; //$NON-NLS-1$
		case MSSQL:
			return "com.microsoft.sqlserver.jdbc.SQLServerDriver"; //$NON-NLS-1$
		case ORACLE:
			return "oracle.jdbc.driver.OracleDriver"; //$NON-NLS-1$
		case PSQL:
			return "org.postgresql.Driver"; //$NON-NLS-1$
		case MARIADB:
			return "org.mariadb.jdbc.Driver"; //$NON-NLS-1$
		default:
			return null;
		}
	}

	/**
	 * @return the JDBC URL with ${workspace_loc} replaced by the workspace directory
	 */
	public String getJdbcUrl() {
		// Without a workspace the placeholder is left in the URL unchanged.
		if (workspace == null) {
			return jdbcUrl;
		}
		// Every occurrence is replaced. For example, "jdbc:h2:${workspace_loc}/db" with workspace
		// /data/ws gives "jdbc:h2:/data/ws/db".
		return jdbcUrl.replace(WORKSPACE_LOC, workspace.getAbsolutePath());
	}

	/**
	 * @return the JDBC URL as stored, may contain ${workspace_loc}
	 */
	public String getPlainJdbcUrl() {
		return jdbcUrl;
	}

	/**
	 * @param jdbcUrl the JDBC URL as stored, may contain ${workspace_loc}
	 */
	public void setJdbcUrl(String jdbcUrl) {
		// Changes only this object; storeSettings writes it to the file.
		this.jdbcUrl = jdbcUrl;
	}

	public DBType getDbType() {
		return dbType;
	}

	public String getDbUser() {
		return dbUser;
	}

	public String getDbPassword() {
		return dbPassword;
	}

	public String getSchema() {
		return schema;
	}
}
