/*
 * Adapts the generic migration runner to Eclipse: the constructor hands the superclass a logger
 * that writes to the plug-in's Eclipse log, the workspace location as a directory, and the default
 * locale. run wraps the Eclipse progress monitor in an IProgressMonitorWrapper and passes it to
 * the inherited run. Each wrapper method forwards to the monitor when one was given and otherwise
 * does nothing, so a null monitor is accepted throughout. Sub-monitors are built by the same
 * wrapper factory, so they follow the same null handling.
 */
package de.garvovio.banking.database;

import de.garvovio.persistence.DBType;
import de.garvovio.util.BLLogger;
import de.garvovio.util.IProgressMonitorWrapper;

import java.lang.reflect.InvocationTargetException;
import java.util.Locale;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * IRunnableWithProgress implementation of {@link DatabaseMigrationRunner} class. Logs to Eclipse error log.
 */
public final class EclipseDatabaseMigrationRunner extends DatabaseMigrationRunner implements IRunnableWithProgress {

    /**
     * Constructor for EclipseDatabaseMigrationRunner.
     * @param type the database type
     * @param url the database URL
     * @param user the database user
     * @param password the database password
     * @param testConnection true to only test the connection instead of migrating
     */
    public EclipseDatabaseMigrationRunner(DBType type, String url, String user, String password, boolean testConnection) {
        // getLogger must be static because arguments to an explicit super call cannot use instance
        // methods; the object does not exist yet at that point.
        super(type, url, user, password, testConnection, getLogger(), Platform.getLocation().toFile(), Locale.getDefault());
    }

    @Override
    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        // Passing the wrapper, not the raw monitor, selects the superclass run overload that takes
        // an IProgressMonitorWrapper.
        super.run(getMonitorWrapper(monitor));
    }

    /**
     * Each call builds a new anonymous logger. Every entry uses the plug-in id and Status.OK as
     * code and differs only in severity and whether a Throwable is attached.
     */
    private static BLLogger getLogger() {
        return new BLLogger() {
            @Override
            public void logInfo(String message) {
                Activator.getDefault().getLog().log(new Status(Status.INFO, "de.garvovio.banking.database", Status.OK, message, null));
            }

            @Override
            public void logWarning(String message) {
                Activator.getDefault().getLog().log(new Status(Status.WARNING, "de.garvovio.banking.database", Status.OK, message, null));
            }

            @Override
            public void logWarning(String message, Throwable t) {
                Activator.getDefault().getLog().log(new Status(Status.WARNING, "de.garvovio.banking.database", Status.OK, message, t));
            }

            @Override
            public void logError(String message) {
                Activator.getDefault().getLog().log(new Status(Status.ERROR, "de.garvovio.banking.database", Status.OK, message, null));
            }

            @Override
            public void logError(String message, Throwable t) {
                Activator.getDefault().getLog().log(new Status(Status.ERROR, "de.garvovio.banking.database", Status.OK, message, t));
            }
        };
    }

    /**
     * The anonymous class captures the monitor parameter, which may be null; every method below
     * checks it before use.
     */
    private IProgressMonitorWrapper getMonitorWrapper(IProgressMonitor monitor) {
        return new IProgressMonitorWrapper() {

            @Override
            public void worked(int work) {
                if (monitor != null) {
                    monitor.worked(work);
                }
            }

            @Override
            public void subTask(String subtaskName) {
                if (monitor != null) {
                    monitor.subTask(subtaskName);
                }
            }

            @Override
            public IProgressMonitorWrapper newSubMonitor(int work) {
                if (monitor != null) {
                    // SubProgressMonitor gives the child `work` ticks of the parent's total, so
                    // the child's own beginTask range is scaled into that share.
                    return getMonitorWrapper(new SubProgressMonitor(monitor, work));
                } else {
                    // Without a parent monitor this still returns a no-op wrapper rather than
                    // null, so callers can chain sub-monitors without checks.
                    return getMonitorWrapper(null);
                }
            }

            @Override
            public boolean isCanceled() {
                if (monitor != null) {
                    return monitor.isCanceled();
                } else {
                    // With no monitor, cancellation can never be requested, so work always
                    // continues.
                    return false;
                }
            }

            @Override
            public void done() {
                if (monitor != null) {
                    monitor.done();
                }
            }

            @Override
            public void beginTask(String taskName, int totalWork) {
                if (monitor != null) {
                    monitor.beginTask(taskName, totalWork);
                }
            }

        };
    }

}
