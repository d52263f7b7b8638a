/*
 * Creates or updates a database schema from SQL resource scripts bundled on the classpath.
 * checkDatabaseConnection detects the database type, and runs the create script if the
 * APPLICATIONINFO table is missing. findDatabaseUpdateScripts reads the stored layout version and
 * collects the numbered update scripts that follow it, and the caller then passes each one to
 * executeUpdate. Each update runs in its own transaction, with optional hooks before and after the
 * script. A failing statement is recorded, together with its script line, in fields the caller can
 * read after the exception.
 */
package de.garvovio.banking.database;

import de.garvovio.banking.database.update.DatabaseUpdateHandler;
import de.garvovio.banking.database.vo.ApplicationInfo;
import de.garvovio.persistence.DBType;
import de.garvovio.util.BLLogger;

import io.ebean.Database;
import io.ebean.Transaction;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Scanner;

public class DatabaseUpdateRunner
{

    private final BLLogger logger;
    private final File workspace;

    private Integer currentVersion = null;
    /**
     * Serial numbers mapped to resource names; the LinkedHashMap keeps them in ascending order for
     * the caller to run.
     */
    private final LinkedHashMap<Integer, String> updatesToDo = new LinkedHashMap<>();

    private SQLException updateException;
    private Integer updateExceptionLineNumber = null;

    public DatabaseUpdateRunner(final BLLogger logger, final File workspace)
    {
        this.logger = logger;
        this.workspace = workspace;
    }

    public SQLException getUpdateException()
    {
        return updateException;
    }

    public LinkedHashMap<Integer, String> getUpdatesToDo()
    {
        return updatesToDo;
    }

    public Integer getCurrentUpdateVersion()
    {
        return currentVersion;
    }

    public Integer getUpdateExceptionLineNumber()
    {
        return updateExceptionLineNumber;
    }

    /**
     * A null dbType means the type is detected from the connection; only six types are accepted.
     */
    public DBType checkDatabaseConnection(
            final Database database,
            DBType dbType,
            final String schema)
        throws SQLException
    {
        try (Transaction transaction = database.beginTransaction())
        {
            final Connection conn = transaction.connection();
            DatabaseMetaData meta = conn.getMetaData();
            if (dbType == null)
            {
                dbType = DBType.getInstance(conn);
                if (dbType == null ||
                        (dbType != DBType.H2 &&
                         dbType != DBType.MYSQL &&
                         dbType != DBType.ORACLE &&
                         dbType != DBType.MSSQL &&
                         dbType != DBType.PSQL &&
                         dbType != DBType.MARIADB))
                {
                    throw new RuntimeException("Unsupported database type: " + meta.getDatabaseProductName());
                }
            }

            // Check whether the database is already initialized
            ResultSet rs;
            // The table name is looked up in upper or lower case to match how the database stores
            // unquoted identifiers.
            if (meta.storesUpperCaseIdentifiers())
                rs = meta.getTables(conn.getCatalog(), schema, "APPLICATIONINFO", null); //$NON-NLS-1$
            else
                rs = meta.getTables(conn.getCatalog(), schema, "applicationinfo", null); //$NON-NLS-1$

            final boolean initialized = rs.next();
            rs.close();
            // An existing APPLICATIONINFO table means the schema was created earlier, so nothing
            // runs and nothing is committed.
            if (initialized)
                return dbType;

            // The script name is built from the lower-case type name, e.g. PSQL loads
            // /ddl-scripts/create_psql.sql.
            InputStream resourceStream =
                    this.getClass().getResourceAsStream(String.format("/ddl-scripts/create_%s.sql", dbType.name().toLowerCase())); //$NON-NLS-1$
            if (resourceStream == null)
                throw new RuntimeException("No create script available for database type " + dbType.name());

            if (!executeDatabaseScriptFromInputStream(conn, resourceStream))
                return dbType;

            transaction.commit();
            return dbType;
        }
    }

    /**
     * For a stored version of 12 and PSQL, the method first requires
     * /ddl-scripts/update_012/update_psql.sql to exist, which shows that this build knows version
     * 12. It then probes 13, 14 and so on, adding each script it finds, and stops at the first one
     * missing. A non-numeric version makes parseInt throw.
     */
    public LinkedHashMap<Integer, String> findDatabaseUpdateScripts(
            final Database database,
            final DBType dbType)
    {
        final ApplicationInfo applicationInfo = database.find(ApplicationInfo.class, ApplicationInfo.PropKey.db_layout.name());
        if (applicationInfo == null || applicationInfo.getPropValue() == null)
            throw new RuntimeException("No database version is specified in the database!");

        int serial = Integer.parseInt(applicationInfo.getPropValue());
        String resourceName = String.format("/ddl-scripts/update_%03d/update_%s.sql", serial, dbType.name().toLowerCase()); //$NON-NLS-1$
        URL resource = this.getClass().getResource(resourceName);
        // The database is newer than the bundled scripts, so the loop searches downward for the
        // highest known version, used only in the message. For example, a database at 15 with
        // scripts up to 13 reports 15 and 13. If no script is found at all, the search stops at 0.
        if (resource == null)
        {
            final int dbSerial = serial;
            do
            {
                serial--;
                resourceName = String.format("/ddl-scripts/update_%03d/update_%s.sql", serial, dbType.name().toLowerCase()); //$NON-NLS-1$
                resource = this.getClass().getResource(resourceName);
            }
            while (resource == null && serial > 0);
            throw new RuntimeException("Database version (" + dbSerial +
                    ") is newer as we can handle (" + serial + "). Check installed version");
        }

        do
        {
            serial++;
            resourceName = String.format("/ddl-scripts/update_%03d/update_%s.sql", serial, dbType.name().toLowerCase()); //$NON-NLS-1$
            resource = this.getClass().getResource(resourceName);
            if (resource != null)
                updatesToDo.put(serial, resourceName);
            else
                resourceName = null;
        }
        while (resourceName != null);

        return updatesToDo;
    }

    public void executeUpdate(
            final Database database,
            final DBType dbType,
            final String schema,
            final String resourceName,
            final int serial)
        throws SQLException
    {
        // Set before anything else, so after a failure the caller can see which version was being
        // applied.
        currentVersion = serial;
        final InputStream resourceStream = this.getClass().getResourceAsStream(resourceName);
        // A missing script is skipped without logging or applying anything.
        if (resourceStream == null)
            return;

        logger.logInfo("Running database update to version " + serial);

        try (Transaction transaction = database.beginTransaction())
        {
            Connection conn = transaction.connection();

            // Prepare database for update
            final DatabaseUpdateHandler handler = DatabaseUpdateHandler.Finder.findDatabaseUpdateHandler(serial);
            // The hooks share the script's connection and transaction, so their changes are
            // committed only if the script and post-processing both succeed.
            if (handler != null)
            {
                handler.setSchema(schema);
                handler.setWorkspace(workspace);
                handler.prepareForUpdate(conn, dbType);
            }

            // Execute update
            if (!executeDatabaseScriptFromInputStream(conn, resourceStream))
                return;

            // Post processing
            if (handler != null)
                handler.postProcessUpdate(conn, dbType);

            transaction.commit();
        }
    }

    /**
     * Returns true or throws. Lines are trimmed; empty lines and lines starting with //, -- or #
     * are skipped; other lines are joined with one space until a line ends with ';'. For example,
     * "CREATE TABLE t (" and "id INT);" run as "CREATE TABLE t ( id INT)". A semicolon ends a
     * statement only at the end of a line.
     */
    private boolean executeDatabaseScriptFromInputStream(
            final Connection connection,
            final InputStream resourceStream)
        throws SQLException
    {
        int lineNo = 0;
        try (Scanner scanner = new Scanner(resourceStream, "ISO-8859-1"))
        {
            String lastLine = null;
            String line;
            while (scanner.hasNextLine())
            {
                lineNo++;
                line = scanner.nextLine().trim();
                if (line.length() == 0 ||
                        line.startsWith("//") ||
                        line.startsWith("--") ||
                        line.startsWith("#"))
                {
                    continue;
                }
                if (lastLine == null)
                    lastLine = line;
                else
                    lastLine = lastLine + " " + line;
                if (lastLine.endsWith(";"))
                {
                    executeStatement(connection, lastLine.substring(0, lastLine.length() - 1));
                    lastLine = null;
                }
            }

            // Trailing statement without terminating semicolon
            if (lastLine != null && lastLine.length() > 1)
                executeStatement(connection, lastLine);

            // An explicit commit is needed when auto-commit is off.
            if (!connection.getAutoCommit())
                connection.commit();
        }
        catch (SQLException e)
        {
            // lineNo counts skipped lines too, so it matches the script line that completed the
            // failing statement; it is recorded before rethrowing.
            logger.logError("Failed to execute statement in line: " + lineNo, e);
            updateException = e;
            updateExceptionLineNumber = lineNo;
            throw e;
        }
        return true;
    }

    /**
     * Trims the statement and strips one trailing semicolon, then ignores it if nothing is left;
     * the PreparedStatement is closed after execution.
     */
    private void executeStatement(final Connection connection, final String statement) throws SQLException
    {
        if (statement == null)
            return;

        String s = statement.trim();
        if (s.endsWith(";"))
            s = s.substring(0, s.length() - 1);

        if (s.length() == 0)
            return;

        try (PreparedStatement ps = connection.prepareStatement(s))
        {
            ps.execute();
        }
    }

}
