package de.garvovio.banking.database.api;

import de.garvovio.banking.database.vo.ApplicationInfo;
import de.garvovio.util.BLLogger;

import io.ebean.config.DatabaseConfig;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.persistence.Entity;

/**
 * The database connection of the tests: {@link EclipseDatabaseConnection} without its dialogs and without OSGi.
 * <p>
 * {@link #init(File)} reads {@code <workspace>/jdbc.properties}; without that file it writes the default H2
 * settings (database {@code <workspace>/bl}). To use another database, store its {@link JdbcSettings} in the
 * workspace first (see {@link TestServers}). Call {@link DatabaseConnection#shutdown()} when done.
 * </p>
 */
public class TestDatabaseConnection extends DatabaseConnection {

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

	/**
	 * Builds the connection of the workspace and makes it the current one ({@link DatabaseConnection#getInstance()})
	 * and its Ebean server the default one ({@link DB}), like EclipseDatabaseConnection.initDatabaseConnection.
	 * @param workspace the workspace directory
	 * @throws IOException if the settings cannot be read or written
	 */
	public static void init(File workspace) throws IOException {
		connection = new TestDatabaseConnection(workspace);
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
	@SuppressWarnings({"unchecked", "rawtypes"})
	protected void registerEntityClasses(DatabaseConfig config) {
		try {
			for (String resource : listVoResources()) {
				if (resource.endsWith(".class")) { //$NON-NLS-1$
					Class<?> voClass = Class.forName(resource.substring(0, resource.length() - 6).replace('/', '.'));
					if (voClass.isAnnotationPresent(Entity.class)) {
						config.addClass((Class) voClass);
					}
				}
			}
		} catch (IOException | URISyntaxException | ClassNotFoundException ex) {
			throw new IllegalStateException("Failed to list the entity classes", ex); //$NON-NLS-1$
		}
	}

	private static List<String> listVoResources() throws IOException, URISyntaxException {
		File location = new File(ApplicationInfo.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		List<String> resources = new ArrayList<>();
		if (location.isDirectory()) {
			for (String name : new File(location, VO_PATH).list()) {
				resources.add(VO_PATH + "/" + name); //$NON-NLS-1$
			}
		} else {
			try (JarFile jar = new JarFile(location)) {
				for (JarEntry entry : jar.stream().toList()) {
					if (entry.getName().startsWith(VO_PATH + "/") && entry.getName().indexOf('/', VO_PATH.length() + 1) < 0) { //$NON-NLS-1$
						resources.add(entry.getName());
					}
				}
			}
		}
		return resources;
	}
}
