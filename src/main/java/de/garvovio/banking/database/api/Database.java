/*
 * Starts and stops the application's database from the Eclipse workbench, and opens the
 * password-guarded SQL dialog and migration wizard. start wraps internalStart, which builds the
 * connection for the workspace folder and asks DatabaseUpdateRunner to check it and report the
 * DBType. It can then run pending update scripts under a progress dialog and finally publishes the
 * type to BankSettings. Failures are logged through StatusManager. An H2 error that mentions
 * recovery offers DatabaseRecovery and, if the user accepts, one more internalStart attempt. stop
 * shuts the shared DatabaseConnection down only if one exists.
 */
package de.garvovio.banking.database.api;

import de.garvovio.banking.database.Activator;
import de.garvovio.banking.database.DatabaseUpdateRunner;
import de.garvovio.banking.database.Messages;
import de.garvovio.banking.database.PasswordDialog;
import de.garvovio.banking.database.SQLDialog;
import de.garvovio.banking.database.vo.BankSettings;
import de.garvovio.persistence.DBType;
import de.garvovio.util.BLLogger;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.statushandlers.StatusManager;

public class Database {

	/**
	 * Chooses which tool openSqlDialogAndAskForPassword opens once the password matches.
	 */
	public enum Action {
		DEBUGGER, MIGRATE;
	}

	public static void stop() {
		// getInstance is null before a connection exists or after shutdown, so calling stop then
		// does nothing.
		if (DatabaseConnection.getInstance() != null) {
			DatabaseConnection.shutdown();
		}
	}

	private static boolean internalStart(boolean update) throws Exception {
		// The workspace location is used both as the folder holding jdbc.properties and as the
		// base path of the database.
		File workspaceFolder = Platform.getLocation().toFile();
		EclipseDatabaseConnection.initDatabaseConnection(workspaceFolder);

		// check the database connection and apply updates (if needed)
		DatabaseUpdateRunner updateRunner = new DatabaseUpdateRunner(getLogger(),
				workspaceFolder);

		// A null type means the connection check failed; start then returns false and BankSettings
		// is left unchanged.
		DBType dbType = updateRunner.checkDatabaseConnection(DB.getDefault(), null, DatabaseConnection.getDatabaseSchema());
		if (dbType == null) {
			return false;
		}
		DatabaseConnection.getInstance().setDbType(dbType);

		if (update) {
			io.ebean.Database ebeanServer = DB.getDefault();
			Map<Integer, String> updates = updateRunner.findDatabaseUpdateScripts(ebeanServer, dbType);
			String schemaName = DatabaseConnection.getDatabaseSchema();
			// A null or empty script map means nothing is pending, so no progress dialog appears.
			if (updates != null && updates.size() > 0) {
				// run(true, false, ...) forks the work off the UI thread and offers no cancel
				// button; the call blocks until every script has run or one fails.
				new ProgressMonitorDialog(null).run(true, false, new IRunnableWithProgress() {

					@Override
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						monitor.beginTask(Messages.getString("DatabaseUpdateRunner.databaseUpdating"), IProgressMonitor.UNKNOWN);
						// The counter is 1-based for the subtask label, so with three scripts the
						// second is shown as 2 of 3.
						int count = 1;
						// Scripts run in the map's key iteration order, and each key is passed to
						// executeUpdate together with its script.
						for (Integer key : updates.keySet()) {
							monitor.subTask(MessageFormat.format(
									Messages.getString("DatabaseUpdateRunner.databaseUpdateStep"), //$NON-NLS-1$
									count++, updates.size()));
							try {
								updateRunner.executeUpdate(ebeanServer, dbType, schemaName, updates.get(key), key);
							} catch (SQLException e) {
								Activator.getDefault().getLog()
										.log(new Status(Status.ERROR, "de.garvovio.banking.database", Status.OK, //$NON-NLS-1$
												e.getLocalizedMessage(), e));
								// An SQLException stops the remaining scripts: it is logged, then
								// rethrown as InterruptedException, which leaves
								// ProgressMonitorDialog.run and reaches start's catch block.
								throw new InterruptedException(e.getLocalizedMessage());
							}
						}
						monitor.done();
					}
				});
			}
		}

		// Assigned only after a successful check and all updates, so BankSettings holds the type
		// of a database that actually started.
		BankSettings.DATABASE_TYPE = dbType;
		return true;
	}

	public static boolean start(boolean update) {
		try {
			return internalStart(update);
		} catch (Exception e) {
			Status status = new Status(IStatus.ERROR, "de.garvovio.banking.database", //$NON-NLS-1$
					Messages.getString("Database.error"), e); //$NON-NLS-1$
			StatusManager.getManager().handle(status, StatusManager.LOG);

			String mesg = e.getMessage();
			// Only a message naming the H2 JDBC driver and mentioning recovery offers the recovery
			// dialog; every other error shows the generic error dialog.
			if (mesg != null && mesg.contains("org.h2.jdbc")//$NON-NLS-1$
					&& mesg.contains("recovery")) {//$NON-NLS-1$
				// If the user declines recovery, control falls through to return false without a
				// further error dialog.
				if (DatabaseRecovery.openDialog(false, Messages.getString("Database.error"), //$NON-NLS-1$
						Messages.getString("Database.error.tryToRecoverH2Database"))) { //$NON-NLS-1$
					try {
						// Only one retry: a second failure is logged, shown to the user, and start
						// returns false.
						return internalStart(update);
					} catch (Exception e1) {
						Status s = new Status(IStatus.ERROR, "de.garvovio.banking.database", //$NON-NLS-1$
								"Could not recover database", e1); //$NON-NLS-1$
						StatusManager.getManager().handle(s, StatusManager.LOG);

						MessageDialog.openError(null, Messages.getString("Database.error"), //$NON-NLS-1$
								MessageFormat.format(Messages.getString("Database.error.message"), e1)); //$NON-NLS-1$
						return false;
					}
				}
			} else {
				MessageDialog.openError(null, Messages.getString("Database.error"), //$NON-NLS-1$
						MessageFormat.format(Messages.getString("Database.error.message"), e)); //$NON-NLS-1$
			}
		}
		return false;
	}

	/**
	 * Cancelling the password dialog does nothing. A null or non-matching password, compared with
	 * the database password from the workspace jdbc.properties, shows an error and opens neither
	 * tool.
	 */
	public static void openSqlDialogAndAskForPassword(Action action) throws IOException {
		PasswordDialog passwordDialog = new PasswordDialog(null);
		int result = passwordDialog.open();
		if (result == Window.OK) {
			String password = passwordDialog.getPassword();
			String correctPassword = new JdbcSettings(Platform.getLocation().toFile()).getDbPassword();
			if (password == null || !password.equals(correctPassword)) {
				MessageDialog.openError(null, "Invalid password", "That is the wrong password");
				return;
			}

			switch (action) {
			case DEBUGGER:
				openSqlDialog(null);
				break;
			case MIGRATE:
				openMigrateWizard(null);
				break;
			}

		}
	}

	public static void openSqlDialog(Shell shell) {
		new SQLDialog(shell).open();
	}

	public static void openMigrateWizard(Shell shell) {
		// The wizard is built with fromCommandLine true, so after a successful migration it stores
		// the settings and shows an information message instead of asking to restart.
		WizardDialog dialog = new WizardDialog(shell, new DatabaseMigrationWizard(true));
		dialog.open();
	}

	/**
	 * Adapter that sends DatabaseUpdateRunner's log calls to this bundle's Eclipse log with the
	 * matching severity; a new instance is created on each call.
	 */
	private static BLLogger getLogger() {
		return new BLLogger() {

			@Override
			public void logWarning(String msg, Throwable e) {
				Activator.getDefault().getLog()
						.log(new Status(Status.WARNING, "de.garvovio.banking.database", Status.OK, msg, e));
			}

			@Override
			public void logWarning(String msg) {
				Activator.getDefault().getLog()
						.log(new Status(Status.WARNING, "de.garvovio.banking.database", Status.OK, msg, null));
			}

			@Override
			public void logInfo(String msg) {
				Activator.getDefault().getLog()
						.log(new Status(Status.INFO, "de.garvovio.banking.database", Status.OK, msg, null));
			}

			@Override
			public void logError(String msg, Throwable e) {
				Activator.getDefault().getLog()
						.log(new Status(Status.ERROR, "de.garvovio.banking.database", Status.OK, msg, e));
			}

			@Override
			public void logError(String msg) {
				Activator.getDefault().getLog()
						.log(new Status(Status.ERROR, "de.garvovio.banking.database", Status.OK, msg, null));
			}
		};
	}
}
