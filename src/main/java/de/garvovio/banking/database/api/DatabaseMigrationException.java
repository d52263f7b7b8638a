package de.garvovio.banking.database.api;

/**
 * This exception is thrown in case of any non-recoverable error during
 * database migrations.
 */
public final class DatabaseMigrationException extends Exception {

	/**
	 * Fixed so serialized instances stay compatible across builds.
	 */
	private static final long serialVersionUID = -3939020549950188579L;

	public DatabaseMigrationException(String s) {
		super(s);
	}

	public DatabaseMigrationException(String s, Throwable e) {
		super(s, e);
	}
}
