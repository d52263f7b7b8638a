/*
 * Static facade that forwards update log messages to one registered handler. While no handler is
 * set, every call is dropped.
 */
package de.garvovio.banking.database.update;

public final class DatabaseUpdateLogger {
    /**
     * One handler is shared by all callers; setting null turns logging off.
     */
    private static DatabaseUpdateLogHandler logHandler;
    
    public static void setLogHandler(DatabaseUpdateLogHandler handler) {
        logHandler = handler;
    }
    
    public static void logInfo(String message) {
        if (logHandler != null) {
            logHandler.logInfo(message);
        }
    }
    
    /**
     * Passes null as the exception, so handlers must accept a null Throwable.
     */
    public static void logWarning(String message) {
        if (logHandler != null) {
            logHandler.logWarning(message, null);
        }
    }

    public static void logWarning(String message, Throwable ex) {
        if (logHandler != null) {
            logHandler.logWarning(message, ex);
        }
    }
    
    public static void logError(String message) {
        if (logHandler != null) {
            logHandler.logError(message, null);
        }
    }
    
    public static void logError(String message, Throwable ex) {
        if (logHandler != null) {
            logHandler.logError(message, ex);
        }
    }
    
    /**
     * Never instantiated; every member is static.
     */
    private DatabaseUpdateLogger() {}
    
}
