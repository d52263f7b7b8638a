/*
 * Receiver for update log messages; the Throwable arguments can be null.
 */
package de.garvovio.banking.database.update;

public interface DatabaseUpdateLogHandler {
    public void logInfo(String message);
    public void logWarning(String message, Throwable exception);
    public void logError(String message, Throwable exception);
}
