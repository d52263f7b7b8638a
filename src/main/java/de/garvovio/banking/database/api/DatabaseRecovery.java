/*
 * Asks the user whether to recover the H2 database and, if they agree, runs the recovery under a
 * progress dialog, then reports success or the first failure. Recovery stops the database and its
 * TCP server, dumps the database to an SQL script with the H2 Recover tool, renames the old file
 * to a timestamped backup, replays the script into a fresh file with RunScript and can restart the
 * database. The H2 tools are reached by reflection, and each step checks its output file before
 * the next step runs.
 */
package de.garvovio.banking.database.api;

import de.garvovio.banking.database.Activator;
import de.garvovio.banking.database.Messages;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.statushandlers.StatusManager;

public class DatabaseRecovery {

	/**
	 * Same as the three-argument form, using the localized default title and question text.
	 */
	public static boolean openDialog(final boolean restartDatabase) {
		return openDialog(restartDatabase, Messages.getString("Database.recoverH2Database"),
				Messages.getString("Database.tryToRecoverH2Database"));
	}

	/**
	 * Returns true only when the user agreed and recovery finished without an exception;
	 * declining, a failure inside recovery or a failure of the dialog itself all yield false.
	 */
	public static boolean openDialog(final boolean restartDatabase, final String title, final String message) {
		if (MessageDialog.openQuestion(null, title, message)) {
			// Collects the failure from the worker thread, because the anonymous runnable cannot
			// assign a local variable; at most one entry is ever added.
			final List<Exception> exceptions = new ArrayList<>();
			try {
				// Runs forked and not cancelable, so recovery runs off the UI thread and cannot be
				// stopped between renaming the file and replaying the script.
				new ProgressMonitorDialog(null).run(true, false, new IRunnableWithProgress() {

					@Override
					public void run(final IProgressMonitor monitor)
							throws InvocationTargetException, InterruptedException {
						monitor.beginTask(Messages.getString("Database.recovery.task"), IProgressMonitor.UNKNOWN);
						// Any failure is caught here rather than propagated, so run() itself only
						// throws for problems of the dialog.
						try {
							recover(restartDatabase);
						} catch (Exception ex) {
							exceptions.add(ex);
						}
						monitor.done();
					}
				});
			} catch (Exception ignore) {
				// A failure of the dialog itself is neither logged nor shown to the user.
				return false;
			}
			if (exceptions.size() > 0) {
				final Exception ex = exceptions.get(0);
				final String pluginId = "de.garvovio.banking.database";
				final Status status = new Status(IStatus.ERROR, pluginId, "Could not recover database", ex);
				StatusManager.getManager().handle(status, StatusManager.LOG);
				String detail = null;
				// Exceptions from the reflective H2 calls arrive wrapped, so the message of the
				// wrapped cause is shown instead of the wrapper's.
				if (ex instanceof InvocationTargetException) {
					final Throwable t = ((InvocationTargetException) ex).getTargetException();
					if (t != null) {
						detail = t.getMessage();
					}
				} else {
					detail = ex.getMessage();
				}
				MessageDialog.openError(null, Messages.getString("Database.recoverFailure.title"),
						MessageFormat.format(Messages.getString("Database.recoverFailure.message"), detail));
				return false;
			} else {
				MessageDialog.openInformation(null, Messages.getString("Database.recoverSuccess.title"),
						Messages.getString("Database.recoverSuccess.message"));
				return true;
			}
		} else {
			return false;
		}
	}

	private static void recover(final boolean restartDatabase) throws Exception {
		// The database is stopped first so its file is not in use while it is dumped and renamed.
		Database.stop();
		// Port 9090 matches the AUTO_SERVER_PORT that activateNetworkPort writes into the JDBC
		// URL.
		Class.forName("org.h2.server.TcpServer").getMethod("stopServer", new Class[] { int.class, String.class, int.class })
				.invoke(null, new Object[] { 9090, "", 1 });
		final String dir = EFS.getLocalFileSystem().getStore(Platform.getLocation()).toString();
		final String filename = "bl.h2";
		final Class<?> recoverClass = Class.forName("org.h2.tools.Recover");
		final Object instance = recoverClass.newInstance();
		final Method runTool = recoverClass.getMethod("runTool", new Class[] { String[].class });
		// The Recover tool's output is expected as bl.h2.sql in the workspace directory, which the
		// check below confirms before anything is changed.
		runTool.invoke(instance, new Object[] { new String[] { "-dir", dir, "-db", filename } });
		final File sqlFile = new File(dir, filename + ".sql");
		final String sqlFilename = sqlFile.getAbsolutePath();
		if (sqlFile.exists()) {
			Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.garvovio.banking.database",
					"Created sql script " + sqlFilename + ". File size = " + sqlFile.length()));
		} else {
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.garvovio.banking.database",
					"Could not create sql script " + sqlFilename));
			throw new IllegalStateException("Could not create sql script " + sqlFilename);
		}
		final String fileName = filename + ".db";
		final File file = new File(dir, fileName);
		// The name has the form backup_yyyyMMdd_HHmmss_bl.h2.db, so recoveries run at different
		// seconds keep separate backups.
		final String backupName = "backup_"
				+ new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_" + fileName;
		final File backup = new File(dir, backupName);
		// The old file is moved aside so RunScript builds a new database instead of replaying into
		// the damaged one; if the move fails, nothing has been changed yet.
		if (file.renameTo(backup)) {
			Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.garvovio.banking.database",
					"Moved db file to " + backup.getAbsolutePath()));
		} else {
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.garvovio.banking.database",
					"Could not move db file " + file.getAbsolutePath()));
			throw new IllegalStateException("Could not move db file " + file.getAbsolutePath());
		}
		// The URL names the database without the file suffix and resolves to the same bl.h2.db
		// file that is checked below.
		final String url = "jdbc:h2:" + dir + "/bl";
		final Class<?> scriptClass = Class.forName("org.h2.tools.RunScript");
		final Object scriptInstance = scriptClass.newInstance();
		final Method runScript = scriptClass.getMethod("runTool", new Class[] { String[].class });
		runScript.invoke(scriptInstance, new Object[] { new String[] { "-url", url, "-script", sqlFilename } });
		if (file.exists()) {
			Activator.getDefault().getLog().log(new Status(IStatus.INFO, "de.garvovio.banking.database",
					"Created DB file = " + file.exists() + " Size = " + file.length()));
		} else {
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "de.garvovio.banking.database",
					"Could not create db file " + file.getAbsolutePath()));
			// Puts the original file back so the workspace is left as it was before the rename.
			backup.renameTo(file);
			throw new IllegalStateException("Could not create db file " + file.getAbsolutePath());
		}
		// When the flag is false, starting the database again is left to the caller.
		if (restartDatabase) {
			Database.start(false);
		}
	}
}
