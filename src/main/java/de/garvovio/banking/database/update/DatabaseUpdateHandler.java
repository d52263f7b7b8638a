package de.garvovio.banking.database.update;

import de.garvovio.persistence.DBType;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * Java code that runs before and after the update script of one database version.
 * The handler for version N is the class DatabaseUpdateHandlerN of this package.
 */
public interface DatabaseUpdateHandler {
    public void setWorkspace(File workspace);
    public void setSchema(String schema);
    public void prepareForUpdate(Connection connection, DBType dbType) throws SQLException;
    public void postProcessUpdate(Connection connection, DBType dbType) throws SQLException;

    /**
     * Finds the handler of a database version.
     */
    public static final class Finder {

        /**
         * Holds only the static lookup, so it has no instances.
         */
        private Finder() {
        }

        /**
         * @param serial the database version
         * @return a new DatabaseUpdateHandler&lt;serial&gt;, or null if there is none
         */
        public static DatabaseUpdateHandler findDatabaseUpdateHandler(int serial) {
            Class<?> handlerClass;
            try {
                // The class name is this interface's name with the serial appended; serial 42
                // gives DatabaseUpdateHandler42 in this package. Class.forName resolves it through
                // the caller's class loader.
                handlerClass = Class.forName(DatabaseUpdateHandler.class.getName() + serial);
            } catch (ClassNotFoundException e) {
                // A version without a handler class is not an error; the caller gets null.
                return null;
            }
            try {
                // Needs an accessible no-argument constructor. Reflection failures become
                // IllegalStateException, while a class that does not implement the interface fails
                // the cast.
                return (DatabaseUpdateHandler) handlerClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Failed to create " + handlerClass.getName(), e);
            }
        }
    }
}
