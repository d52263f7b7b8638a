/*
 * Logging callback for info, warning and error messages, optionally with a throwable.
 */
package de.garvovio.util;

public interface BLLogger {
  void logInfo(String msg);

  void logWarning(String msg);
  void logWarning(String msg,Throwable t);

  void logError(String msg);
  void logError(String msg,Throwable t);
}
