package de.garvovio.banking.database.api;

import de.garvovio.banking.database.DatabaseUpdateRunner;
import de.garvovio.banking.database.vo.ApplicationInfo;
import de.garvovio.util.BLLogger;

import io.ebean.config.DatabaseConfig;
import io.ebean.plugin.BeanType;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.URISyntaxException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.persistence.Entity;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The database connection of the tests: {@link EclipseDatabaseConnection} without its dialogs and without OSGi.
 * <p>
 * {@link #init(File)} reads {@code <workspace>/jdbc.properties}; without that file it writes the default H2
 * settings (database {@code <workspace>/bl}). To use another database, store its {@link JdbcSettings} in the
 * workspace first (see {@link TestServers}). Call {@link DatabaseConnection#shutdown()} when done.
 * </p>
 */
public class TestDatabaseConnection extends DatabaseConnection {

	/** Runs a test once on each database: "h2", "psql" and "mariadb" (see {@link #use(File, String, String)}). */
	@Retention(RetentionPolicy.RUNTIME)
	@ParameterizedTest(name = "{0}")
	@ValueSource(strings = {"h2", "psql", "mariadb"})
	public @interface OnEachDatabase {
	}

	/** The package of the entities, as a resource path. */
	private static final String VO_PATH = "de/garvovio/banking/database/vo"; //$NON-NLS-1$

	/** A logger for DatabaseUpdateRunner and the like that writes to System.err. */
	public static final BLLogger LOGGER = new BLLogger() {

		@Override
		public void logInfo(String msg) {
			System.err.println("INFO " + msg); //$NON-NLS-1$
		}

		@Override
		public void logWarning(String msg) {
			logWarning(msg, null);
		}

		@Override
		public void logWarning(String msg, Throwable t) {
			System.err.println("WARNING " + msg + (t == null ? "" : ": " + t)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}

		@Override
		public void logError(String msg) {
			logError(msg, null);
		}

		@Override
		public void logError(String msg, Throwable t) {
			System.err.println("ERROR " + msg + (t == null ? "" : ": " + t)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	};

	/** The workspace of the database that {@link #use(File, String, String)} started, or null. */
	private static File running;

	/**
	 * Builds the connection of the workspace and makes it the current one ({@link DatabaseConnection#getInstance()})
	 * and its Ebean server the default one ({@link DB}), like EclipseDatabaseConnection.initDatabaseConnection.
	 * @param workspace the workspace directory
	 * @throws IOException if the settings cannot be read or written
	 */
	public static void init(File workspace) throws IOException {
		connection = new TestDatabaseConnection(workspace);
	}

	/**
	 * Starts the database of the workspace ({@link #init(File)}) and brings its schema up to date.
	 * @param workspace the workspace directory
	 * @return the runner that did the updates
	 */
	public static DatabaseUpdateRunner start(File workspace) throws IOException, SQLException {
		init(workspace);
		DatabaseUpdateRunner runner = new DatabaseUpdateRunner(LOGGER, workspace);
		DatabaseConnection.getInstance().doUpdates(runner);
		return runner;
	}

	/**
	 * Starts a fresh database of the type in the workspace, with the schema: on a server the new database
	 * {@code bl_<name>} (see {@link TestServers}), for "h2" the default H2 database of the (new) workspace.
	 * @param database "h2", "psql", "mysql" (MariaDB through the MySQL driver) or "mariadb"
	 * @param name the name of the database on a server, e.g. the test class name
	 */
	public static void start(File workspace, String database, String name) throws IOException, SQLException {
		switch (database) {
		case "psql" -> TestServers.createPsqlDatabase(workspace, name).storeSettings();
		// The suffix keeps this database apart from the "mariadb" one of the same name on the same
		// server. Without it, each would drop the other.
		case "mysql" -> TestServers.createMySqlDatabase(workspace, name + "_mysql").storeSettings();
		case "mariadb" -> TestServers.createMariaDbDatabase(workspace, name).storeSettings();
		// For h2 nothing is stored, so init writes the default H2 settings.
		default -> { }
		}
		start(workspace);
	}

	/**
	 * Makes the database of the type the current one, with the schema: each type has its own workspace below root,
	 * started fresh on first use; the running one is kept.
	 * @param database "h2", "psql", "mysql" or "mariadb"
	 * @param name the name of the databases on the servers, e.g. the test class name
	 */
	public static void use(File root, String database, String name) throws IOException, SQLException {
		File workspace = new File(root, database);
		// The tests of a class share one database per type, so the running one is not restarted.
		if (workspace.equals(running)) {
			return;
		}
		// Only one connection is current at a time, so the other one is shut down first.
		stop();
		// mkdir is true only for a new folder. Only then is the database created fresh, which on a
		// server drops and recreates it. An existing folder already holds its jdbc.properties and
		// is only restarted, keeping its data.
		if (workspace.mkdir()) {
			start(workspace, database, name);
		} else {
			start(workspace);
		}
		// Set only after a successful start, so after a failed start the next call tries again.
		running = workspace;
	}

	/** Shuts the current database down. */
	public static void stop() {
		DatabaseConnection.shutdown();
		// Cleared so that use starts the database again, even for the same workspace.
		running = null;
	}

	/**
	 * Sets properties the way Ebean does, also those without a setter.
	 * @param pathValues each property path followed by its value
	 * @return the bean
	 */
	public static <T> T set(T bean, Object... pathValues) {
		// Needs a started default server, because the bean type comes from its metadata.
		BeanType<?> type = DB.getDefault().pluginApi().beanType(bean.getClass());
		// The values must come in pairs: with an odd count, the last path throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < pathValues.length; i += 2) {
			type.expressionPath((String) pathValues[i]).pathSet(bean, pathValues[i + 1]);
		}
		return bean;
	}

	private TestDatabaseConnection(File workspace) throws IOException {
		super(workspace);
	}

	@Override
	protected JdbcSettings createDefaultSettings(File workspaceLocation) {
		return getDefaultDataSourceConfig(workspaceLocation, false);
	}

	/**
	 * Registers the @Entity classes of package vo, listed from the class-path folder or jar that holds them.
	 */
	@Override
	protected void registerEntityClasses(DatabaseConfig config) {
		try {
			for (String resource : listVoResources()) {
				if (resource.endsWith(".class")) { //$NON-NLS-1$
					// Drops ".class" (6 characters) and turns the path into a class name, e.g.
					// "de/garvovio/banking/database/vo/Account.class" gives
					// "de.garvovio.banking.database.vo.Account".
					Class<?> voClass = Class.forName(resource.substring(0, resource.length() - 6).replace('/', '.'));
					if (voClass.isAnnotationPresent(Entity.class)) {
						config.addClass(voClass);
					}
				}
			}
		} catch (IOException | URISyntaxException | ClassNotFoundException ex) {
			throw new IllegalStateException("Failed to list the entity classes", ex); //$NON-NLS-1$
		}
	}

	private static List<String> listVoResources() throws IOException, URISyntaxException {
		// Whether the entities come from a class-path folder or a jar depends on where
		// ApplicationInfo, a class of the vo package, was loaded from.
		File location = new File(ApplicationInfo.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		List<String> resources = new ArrayList<>();
		if (location.isDirectory()) {
			for (String name : new File(location, VO_PATH).list()) {
				resources.add(VO_PATH + "/" + name); //$NON-NLS-1$
			}
		} else {
			try (JarFile jar = new JarFile(location)) {
				for (JarEntry entry : jar.stream().toList()) {
					// Keeps only direct entries of the package: any "/" after the prefix rejects
					// entries of subfolders. The folder entry "…/vo/" itself passes here and is
					// dropped by the ".class" check.
					if (entry.getName().startsWith(VO_PATH + "/") && entry.getName().indexOf('/', VO_PATH.length() + 1) < 0) { //$NON-NLS-1$
						resources.add(entry.getName());
					}
				}
			}
		}
		return resources;
	}
}
