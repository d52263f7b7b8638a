/*
 * Database connection for the Eclipse client: it installs itself as the shared connection, derives
 * first-time settings from the workspace and registers the entity classes of the value-object
 * package. When default settings are created, a workspace backup runs first under a progress
 * dialog. The number of stored user keys then decides whether the setup wizard must ask for
 * settings. activateNetworkPort rewrites the stored H2 JDBC URL so the database accepts
 * connections through AUTO_SERVER on a fixed port.
 */
package de.garvovio.banking.database.api;

import de.garvovio.banking.database.Activator;
import de.garvovio.banking.database.DatabaseSetupWizard;
import de.garvovio.banking.database.Messages;
import de.garvovio.banking.database.WorkspaceBackup;
import de.garvovio.persistence.DBType;

import io.ebean.config.DatabaseConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.persistence.Entity;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.statushandlers.StatusManager;
import org.osgi.framework.wiring.BundleWiring;

public class EclipseDatabaseConnection extends DatabaseConnection {

	/**
	 * Replaces the inherited shared connection with a new instance for the given location.
	 */
	public static void initDatabaseConnection(File location) throws IOException {
		connection = new EclipseDatabaseConnection(location);
	}
	
	private EclipseDatabaseConnection(File location) throws IOException {
		super(location);
	}
	
	@Override
	protected JdbcSettings createDefaultSettings(File location) throws IOException {
		// A failed backup is logged and reported, but the setup goes on.
		try {
			new ProgressMonitorDialog(null).run(true, false, new WorkspaceBackup());
		} catch (InvocationTargetException ex) {
			final String pluginId = "de.garvovio.banking.database";
			final Status status = new Status(IStatus.ERROR, pluginId, "Error during backup",
					ex.getCause());
			StatusManager.getManager().handle(status, StatusManager.LOG);
			MessageDialog.openError(null, Messages.getString("WorkspaceBackup.error"), MessageFormat
					.format(Messages.getString("WorkspaceBackup.errorMessage"), ex.getCause()));
		} catch (Exception ex) {
			final String pluginId = "de.garvovio.banking.database";
			final Status status = new Status(IStatus.ERROR, pluginId, "Error during backup", ex);
			StatusManager.getManager().handle(status, StatusManager.LOG);
			MessageDialog.openError(null, Messages.getString("WorkspaceBackup.error"),
					MessageFormat.format(Messages.getString("WorkspaceBackup.errorMessage"), ex));
		}
		// With more than one user the wizard must run, and cancelling it fails with an
		// IOException; with one user or none, the defaults are used as they are.
		final int userCount = getUserCount();
		JdbcSettings setup = getDefaultDataSourceConfig(location, userCount > 1);
		if (userCount > 1) {
			final DatabaseSetupWizard wizard = new DatabaseSetupWizard(setup);
			final WizardDialog dialog = new WizardDialog(null, wizard);
			if (dialog.open() == Window.OK) {
				setup = wizard.getSettings();
			} else {
				throw new IOException("No Database found");
			}
		}
		return setup;
	}

	/**
	 * Counts the keys that start with EncKey in the workspace file keys/users; for example,
	 * EncKey1, EncKey2 and Salt give 2, and a missing file gives 0.
	 */
	private int getUserCount() throws IOException {
		final IFileStore usersFile = EFS.getLocalFileSystem().getStore(Platform.getLocation()).getChild("keys")
				.getChild("users");
		int count = 0;
		if (usersFile.fetchInfo().exists()) {
			InputStream in = null;
			try {
				in = usersFile.openInputStream(EFS.NONE, null);
				final Properties properties = new Properties();
				properties.load(in);
				for (final String key : properties.stringPropertyNames()) {
					if (key.startsWith("EncKey")) {
						count++;
					}
				}
			} catch (CoreException ex) {
				// A read failure of the store is passed on as an IOException, while a failure to
				// close the stream is only logged.
				throw new IOException(ex);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException ex) {
						Activator
								.getDefault()
								.getLog()
								.log(new org.eclipse.core.runtime.Status(
										org.eclipse.core.runtime.Status.ERROR,
										"de.garvovio.banking.database",
										org.eclipse.core.runtime.Status.OK,
										"Failed to close input stream on users file!",
										ex));
					}
				}
			}

		}
		return count;
	}
	
	/**
	 * Returns true only when the stored URL was changed; it returns false for non-H2 databases or
	 * when AUTO_SERVER is already true.
	 */
	public boolean activateNetworkPort() throws IOException {
		if (dbType != DBType.H2) {
			return false;
		}
		final JdbcSettings settings = new JdbcSettings(Platform.getLocation().toFile());
		// The = directly after AUTO_SERVER keeps this pattern from matching AUTO_SERVER_PORT, and
		// the greedy prefix makes group 1 the last such value.
		final Matcher m = Pattern.compile(".*;AUTO_SERVER=([A-Za-z]+).*").matcher(settings.getPlainJdbcUrl());
		if (!m.matches()) {
			//not set, set to true
			settings.setJdbcUrl(settings.getPlainJdbcUrl() + ";AUTO_SERVER=true");
		} else { 
			if (!"true".equalsIgnoreCase(m.group(1))) {
				// Example: ...;AUTO_SERVER=FALSE becomes ...;AUTO_SERVER=true, with the rest of
				// the URL unchanged.
				settings.setJdbcUrl(new StringBuilder(settings.getPlainJdbcUrl()).replace(m.start(1), m.end(1), "true").toString());
			} else {
				return false;
			}
		}
		// A port of one to five digits that is already set is kept; otherwise 9090 is appended,
		// the port DatabaseRecovery stops.
		final Matcher m2 = Pattern.compile(".*;AUTO_SERVER_PORT=\\d{1,5}.*").matcher(settings.getPlainJdbcUrl());
		if (!m2.matches()) {
			settings.setJdbcUrl(settings.getPlainJdbcUrl() + ";AUTO_SERVER_PORT=9090");
		}
		settings.storeSettings();
		return true;
	}
	
	@Override
	protected void registerEntityClasses(DatabaseConfig config) {
		// Only resources directly in the vo package are listed, not those in subpackages, because
		// no recurse option is passed.
		for (final String resource : Activator.getDefault().getBundle().adapt(BundleWiring.class)
				.listResources("de/garvovio/banking/database/vo", "*.class", 0)) {
			try {
				// Turns a path into a class name by replacing slashes with dots and cutting the
				// six characters of .class, so …/vo/Account.class becomes ….vo.Account.
				final String classname = resource.replace('/', '.').substring(0,
						resource.length() - 6);
				final Class<?> voClass = Class.forName(classname);
				// Classes without the Entity annotation are skipped; a class that fails to load is
				// logged and skipped as well.
				if (voClass.isAnnotationPresent(Entity.class)) {
					config.addClass(voClass);
				}
			} catch (ClassNotFoundException ex) {
				Activator
						.getDefault()
						.getLog()
						.log(new org.eclipse.core.runtime.Status(
								org.eclipse.core.runtime.Status.ERROR,
								"de.garvovio.banking.database",
								org.eclipse.core.runtime.Status.OK,
								"Failed to load class " + resource, ex));
			}
		}
	}
}
