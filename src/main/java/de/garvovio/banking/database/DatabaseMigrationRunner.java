/*
 * Copies every entity row from the application's current database (the default Ebean server) into
 * a second database given by a JDBC URL and credentials, or, in test mode, only opens and closes a
 * JDBC connection to it. In migration mode `run` hands off to `runMigration`, which applies the
 * update scripts to the target and orders its tables so that referenced tables come first. It then
 * empties the target, copies entity rows and junction rows, and moves key sequences past the
 * copied ids. Progress and cancellation go through one monitor and its sub-monitors. Failures end
 * up in `errorMessage` instead of propagating, so callers read `wasMigrationSuccessful` and
 * `getErrorMessage` only after `run` returns.
 */
package de.garvovio.banking.database;

import de.garvovio.banking.database.api.DB;
import de.garvovio.banking.database.api.DatabaseConnection;
import de.garvovio.banking.database.api.DatabaseMigrationException;
import de.garvovio.banking.database.api.JdbcSettings;
import de.garvovio.banking.database.vo.Account;
import de.garvovio.banking.database.vo.ApplicationInfo;
import de.garvovio.banking.database.vo.CmBooking;
import de.garvovio.banking.database.vo.License;
import de.garvovio.banking.database.vo.PaymentOriginator;
import de.garvovio.banking.database.vo.SclDirectory;
import de.garvovio.banking.database.vo.Send;
import de.garvovio.persistence.DBType;
import de.garvovio.util.BLLogger;
import de.garvovio.util.IProgressMonitorWrapper;

import io.ebean.Database;
import io.ebean.Query;
import io.ebean.SqlRow;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.persistence.Id;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;

/**
 * Holds the outcome of one `run` call in `errorMessage` and `canceled`; the connection settings
 * are fixed at construction.
 */
public class DatabaseMigrationRunner
{
  private final DBType dbType;
  private final String jdbcUrl;
  private final String dbUser;
  private final String dbPassword;
  /**
   * When true, `run` only checks that a JDBC connection can be opened and copies nothing.
   */
  private final boolean testConnection;
  
  private final BLLogger logger;
  private final File workspaceDirectory;
  private final Locale locale;
  
  /**
   * Stays null unless `run` caught a failure; it then holds a localized, user-facing text.
   */
  private String errorMessage;
  /**
   * Copied from the monitor at the end of `run`, so a cancel request counts even if every step
   * finished.
   */
  private boolean canceled;

  public DatabaseMigrationRunner(DBType dbType, String jdbcUrl, String dbUser, String dbPassword, boolean testConnection, BLLogger logger,
      File workspaceDirectory, Locale locale)
  {
    this.dbType = dbType;
    this.jdbcUrl = jdbcUrl;
    this.dbUser = dbUser;
    this.dbPassword = dbPassword;
    this.testConnection = testConnection;
    
    this.logger = logger;
    this.workspaceDirectory = workspaceDirectory;
    this.locale = locale;
  }

  /**
   * Every exception from the chosen mode is caught and logged, so failures are reported only
   * through `errorMessage`. The monitor is always marked done.
   */
  public void run(IProgressMonitorWrapper monitor) throws InvocationTargetException, InterruptedException
  {
    String title;
    if(testConnection)
    {
      title = Messages.getString(locale, "DatabaseMigration.testRunning");
    }
    else
    {
      title = Messages.getString(locale, "DatabaseMigration.migrationRunning");
    }
    // The 5000 units are spent by `runMigration`: 500 after the server is created, 500 after the
    // update scripts, and sub-monitors of 1100, 2800 and 100 for cleaning, copying and sequences.
    monitor.beginTask(title, 5000);
    
    try
    {
      if(testConnection)
      {
        // Success here simply means `openConnection` threw nothing; the connection is closed
        // straight away.
        Connection connection = openConnection();
        closeConnection(connection);
      }
      else
      {
        runMigration(monitor);
      }
    }
    catch(DatabaseMigrationException ex)
    {
      // These exceptions already carry a localized message, so it is shown as it is.
      logger.logError("Problem in database migration!", ex);
      errorMessage = ex.getLocalizedMessage();
    }
    catch(Throwable t)
    {
      logger.logError("Database migration failed!", t);
      // Any other failure is wrapped in the generic localized migration-failed text.
      errorMessage = Messages.getString(locale, "DatabaseMigration.failedToMigrateDatabase", t.getLocalizedMessage());
    }
    // Read after the try block, so a cancel is recorded whether the work failed or not.
    canceled = monitor.isCanceled();
    monitor.done();
  }

  public boolean wasMigrationSuccessful()
  {
    // Both conditions are needed: a canceled run leaves `errorMessage` null but did not finish.
    return errorMessage == null && !canceled;
  }

  public String getErrorMessage()
  {
    return errorMessage;
  }
  
  private Connection openConnection() throws DatabaseMigrationException
  {
    // The driver class is loaded by name first so `DriverManager` can find a driver for the URL.
    // An unknown `DBType` or a missing driver class fails here with `failedToLoadDbDriver`.
    getJdbcDriver();
    
    try
    {
      return DriverManager.getConnection(jdbcUrl, dbUser, dbPassword);
    }
    catch(SQLException ex)
    {
      throw new DatabaseMigrationException(Messages.getString(locale, "DatabaseMigration.failedToConnectToDatabase", ex.getLocalizedMessage()),
          ex);
    }
  }

  private void closeConnection(Connection connection)
  {
    // Accepts null so callers need no check; an error on close is only logged, so it never hides
    // an earlier result.
    if(connection == null)
    {
      return;
    }
    try
    {
      connection.close();
    }
    catch(SQLException ex)
    {
      logger.logError("Failed to close JDBC connection!", ex);
    }
  }

  /**
   * Maps each supported `DBType` to its JDBC driver class name and loads that class; any other
   * type is rejected.
   */
  private Class<?> getJdbcDriver() throws DatabaseMigrationException
  {
    String driverClass;
    if(dbType == DBType.H2)
    {
      driverClass = "org.h2.Driver";
    }
    else if(dbType == DBType.HSQL)
    {
      driverClass = "org.hsqldb.jdbc.JDBCDriver";
    }
    else if(dbType == DBType.MYSQL)
    {
      driverClass = "com.mysql.cj.jdbc.Driver";
    }
    else if(dbType == DBType.MSSQL)
    {
      driverClass = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
    }
    else if(dbType == DBType.ORACLE)
    {
      driverClass = "oracle.jdbc.driver.OracleDriver";
    }
    else if(dbType == DBType.PSQL)
    {
      driverClass = "org.postgresql.Driver";
    }
    else if(dbType == DBType.MARIADB)
    {
      driverClass = "org.mariadb.jdbc.Driver";
    }
    else
    {
      throw new DatabaseMigrationException(Messages.getString(locale, "DatabaseMigration.failedToLoadDbDriver"));
    }

    try
    {
      return Class.forName(driverClass);
    }
    catch(ClassNotFoundException ex)
    {
      throw new DatabaseMigrationException(Messages.getString(locale, "DatabaseMigration.failedToLoadDbDriver"), ex);
    }
  }

  /**
   * Each step checks for a cancel request and returns quietly when it finds one. A null target
   * server also ends the migration here without setting an error.
   */
  private void runMigration(IProgressMonitorWrapper monitor) throws DatabaseMigrationException
  {
    Database targetDatabase = DatabaseConnection.createNewEbeanServer(new JdbcSettings(workspaceDirectory, dbType, jdbcUrl, dbUser, dbPassword));

    if(targetDatabase == null)
    {
      return;
    }
    if(monitor.isCanceled())
    {
      return;
    }
    monitor.worked(500);
    
    String schema;
    // Only Oracle gets a schema, the user name in upper case; null tells JDBC metadata calls not
    // to filter by schema.
    if(dbType == DBType.ORACLE)
    {
      schema = dbUser.toUpperCase();
    }
    else
    {
      schema = null;
    }
    
    // Create a new database if necessary
    createDatabaseIfNecessary(targetDatabase, schema);
    
    if(monitor.isCanceled())
    {
      return;
    }
    monitor.worked(500);
    
    try
    {
      // Target database metadata
      Connection targetConnection = targetDatabase.beginTransaction().connection();
      String targetCatalog = targetConnection.getCatalog();
      DatabaseMetaData targetMetaData = targetConnection.getMetaData();
      targetDatabase.endTransaction();

      // Retrieve a sorted list of the tables of the target database
      List<Class<?>> targetTableList = findEntityClassesList(targetDatabase, targetMetaData, targetCatalog, schema);
      // Additionally we need to know what Many-to-Many junction tables exist
      Map<String, Set<String>> targetM2MJunctionTableMap = findManyToManyTables(targetDatabase, targetMetaData, targetCatalog, schema,
          targetTableList);

      // Source database metadata
      Connection sourceConnection = DatabaseConnection.getInstance().getServer().beginTransaction().connection();
      String sourceCatalog = sourceConnection.getCatalog();
      String sourceSchema = new JdbcSettings(workspaceDirectory).getSchema();
      DatabaseMetaData sourceMetaData = sourceConnection.getMetaData();
      DatabaseConnection.getInstance().getServer().endTransaction();

      // Retrieve the entity classes of the source database
      List<Class<?>> sourceTableList = DatabaseConnection.getInstance().getServerConfig().getClasses();
      // Additionally we need to know what Many-to-Many junction tables exist
      Map<String, Set<String>> sourceM2MJunctionTableMap = findManyToManyTables(DB.getDefault(), sourceMetaData, sourceCatalog, sourceSchema,
          sourceTableList);

      // Prepare target for migration
      if(!prepareDatabase(targetDatabase, targetTableList, targetM2MJunctionTableMap.keySet(), monitor.newSubMonitor(1100)))
      {
        return;
      }
      
      monitor.worked(1);
      
      // Copy data
      if(!copyAllTableEntries(targetDatabase, targetTableList, targetM2MJunctionTableMap, sourceM2MJunctionTableMap, monitor.newSubMonitor(2800)))
      {
        return;
      }
      
      monitor.worked(1);
      
      // Update sequence number of the target database
      updateSequenceNumbers(targetTableList, targetDatabase, targetMetaData, targetCatalog, schema, monitor.newSubMonitor(100));
    }
    catch(IOException ex)
    {
      throw new DatabaseMigrationException("JDBC properties not loaded:" + ex.getLocalizedMessage(), ex);
    }
    catch(SQLException ex)
    {
      throw new DatabaseMigrationException(
          Messages.getString(locale, "DatabaseMigration.failedToMigrateDatabase", ex.getLocalizedMessage()), ex);
    }
    finally
    {
      // Charges the final progress unit whether the steps above succeeded, stopped or threw.
      monitor.worked(1);
    }
  }

  private void createDatabaseIfNecessary(Database database, String schema) throws DatabaseMigrationException
  {
    try
    {
      // `checkDatabaseConnection` runs first, then each update script found for the target type is
      // applied with its starting version.
      DatabaseUpdateRunner runner = new DatabaseUpdateRunner(logger, workspaceDirectory);
      runner.checkDatabaseConnection(database, dbType, schema);
      
      Map<Integer, String> startingWithVersionMap = runner.findDatabaseUpdateScripts(database, dbType);
      for(Integer startingWithVersion : startingWithVersionMap.keySet())
      {
        runner.executeUpdate(database, dbType, schema, startingWithVersionMap.get(startingWithVersion), startingWithVersion);
      }
    }
    catch(SQLException ex)
    {
      throw new DatabaseMigrationException(Messages.getString(locale, "DatabaseMigration.failedToPrepareDatabase", ex.getLocalizedMessage()),
          ex);
    }
  }

  /**
   * Empties the target inside one transaction. Junction tables go first, because they reference
   * entity tables, then entity tables in reverse dependency order. Returns false on cancel, which
   * skips the commit, leaving the deletes uncommitted when `endTransaction` runs.
   */
  private boolean prepareDatabase(Database database, List<Class<?>> tableList, Set<String> junctionTableSet, IProgressMonitorWrapper monitor)
  {
    // One unit for each junction table and for each entity table.
    monitor.beginTask(Messages.getString(locale, "DatabaseMigration.clean"), tableList.size() + junctionTableSet.size());

    database.beginTransaction();
    try
    {
      // Delete existing junction tables
      for(String junctionTable : junctionTableSet)
      {
        StringBuilder sql = new StringBuilder();
        sql.append("DELETE FROM ").append(junctionTable);
        database.sqlUpdate(sql.toString()).execute();

        monitor.worked(1);
      }
      
      // Delete table entries
      for(int count = tableList.size() - 1; count >= 0; count--)
      {
        Class<?> clazz = tableList.get(count);
        String className = clazz.getName();
        // The statement names the entity by its simple class name, which Ebean's ORM-style
        // `createUpdate` maps to the table.
        String classLeaf = className.substring(className.lastIndexOf('.') + 1);
        StringBuilder sql = new StringBuilder();
        sql.append("DELETE FROM ").append(classLeaf);

        if(clazz == ApplicationInfo.class)
        {
          // We may not delete the data about the DB layout
          sql.append(" WHERE prop_name != 'db_layout'");
        }
        else if(clazz == CmBooking.class)
        {
          // Disable reference to parent booking
          database.createUpdate(CmBooking.class, "UPDATE cm_booking SET parentBooking = NULL").execute();
        }
        else if(clazz == Account.class)
        {
          // Disable default account
          database.createUpdate(PaymentOriginator.class, "UPDATE pmt_originator SET defaultAccount = NULL").execute();
        }
        database.createUpdate(clazz, sql.toString()).execute();

        monitor.worked(1);
        if(monitor.isCanceled())
        {
          return false;
        }
      }
      
      database.commitTransaction();
    }
    finally
    {
      database.endTransaction();
    }
    
    monitor.done();
    
    return true;
  }

  /**
   * Copies the query's rows into `database` in pages of 10000, using `setFirstRow` and
   * `setMaxRows`, with the total taken once from `findCount`. Example: 25000 rows give pages at 0,
   * 10000 and 20000, and the loop ends at 30000. Returns false as soon as a cancel is seen. The
   * caller must already have begun a transaction on `database`.
   */
  private boolean copyList(Query<?> query, Database database, IProgressMonitorWrapper monitor, Class<?> clazz) throws SQLException
  {
    int length = 10000;
    
    int count = 0;
    int max = query.findCount();
    
    while(count < max)
    {
      for(Object object : query.setFirstRow(count).setMaxRows(length).findList())
      {
        if(object instanceof PaymentOriginator)
        {
          PaymentOriginator originator = (PaymentOriginator)object;
          // Default accounts are cleared so originators can be inserted before or without their
          // account. `copyAllTableEntries` restores them later.
          originator.setDefaultAccount(null);
        }
        else if(object instanceof ApplicationInfo && "db_layout".equals(((ApplicationInfo)object).getPropName()))
        {
          // The target keeps its own `db_layout` row, which `prepareDatabase` did not delete, so
          // the source row is skipped and no progress unit is charged for it.
          continue;
        }
        
        database.insert(object);
        monitor.worked(1);
        if(monitor.isCanceled())
        {
          return false;
        }
      }
      
      // Each page is committed as its own transaction. Identity insert is switched off before the
      // commit and on again in the new transaction, so every transaction that inserts rows has it
      // on.
      switchIdentityInsert(database, clazz, false);
      database.commitTransaction();
      database.beginTransaction();
      switchIdentityInsert(database, clazz, true);
      
      count += length;
    }
    
    return true;
  }

  /**
   * Walks the table list in dependency order, copying each entity table in its own transaction
   * with identity insert switched on around it. It then copies the many-to-many junction tables
   * with plain SQL. Progress counts one unit per source row plus one per table. Returns false only
   * on cancel.
   */
  private boolean copyAllTableEntries(Database database, List<Class<?>> tableList, Map<String, Set<String>> junctionTableMap,
      Map<String, Set<String>> sourceM2MJunctionTableMap, IProgressMonitorWrapper monitor) throws SQLException
  {
    int count = 0;
    for(Class<?> clazz : tableList)
    {
      count += DatabaseConnection.getInstance().getServer().find(clazz).findCount();
    }
    monitor.beginTask(Messages.getString(locale, "DatabaseMigration.copyTables"), tableList.size() + count);
    
    // The last referenced system tables need to be copied first
    // Turn on identity switching if possible
    // AAAARRRGHHH!!! With classes CmBooking and Send the problems are even greater because of the self references in these tables!
    
    try
    {
      for(Class<?> clazz : tableList)
      {
        // Turn on identity switching for copying the elements
        database.beginTransaction();
        switchIdentityInsert(database, clazz, true);
        
        if(clazz.equals(CmBooking.class))
        {
          // Bookings without a parent are copied first, then the others in ascending id order, so
          // referenced parent rows tend to exist before the rows that point at them.
          Query<?> query = DatabaseConnection.getInstance().getServer().find(clazz).select("*").order("id asc").where().isNull("parentBooking").query();
          if(!copyList(query, database, monitor, clazz))
          {
            return false;
          }
          query = DatabaseConnection.getInstance().getServer().find(clazz).select("*").order("id asc").where().isNotNull("parentBooking").query();
          if(!copyList(query, database, monitor, clazz))
          {
            return false;
          }
        }
        else if(clazz.equals(Send.class))
        {
          // Same two-pass split as for bookings, with the `callback` self-reference deciding the
          // order.
          Query<?> query = DatabaseConnection.getInstance().getServer().find(clazz).select("*").order("id asc").where().isNull("callback").query();
          if(!copyList(query, database, monitor, clazz))
          {
            return false;
          }
          query = DatabaseConnection.getInstance().getServer().find(clazz).select("*").order("id asc").where().isNotNull("callback").query();
          if(!copyList(query, database, monitor, clazz))
          {
            return false;
          }
        }
        else
        {
          // The first non-static `@Id` field, searched through the class and its superclasses,
          // gives a stable copy order; without one, the rows are copied unordered.
          String primaryKeyField = null;
          for(Field field : getFields(clazz))
          {
            if(!Modifier.isStatic(field.getModifiers()) && field.isAnnotationPresent(Id.class))
            {
              primaryKeyField = field.getName();
              break;
            }
          }

          // Soft-deleted rows are included so that the target holds every source row.
          Query<?> query = DatabaseConnection.getInstance().getServer().find(clazz).setIncludeSoftDeletes().select("*");
          if(primaryKeyField != null)
          {
            query.order(primaryKeyField + " asc");
          }
          if(!copyList(query, database, monitor, clazz))
          {
            return false;
          }

          // Update PaymentOriginator
          if(clazz == tableList.get(Math.max(tableList.indexOf(Account.class), tableList.indexOf(PaymentOriginator.class))))
          {
            for(PaymentOriginator originator : DB.find(PaymentOriginator.class).where().isNotNull("defaultAccount").findList())
            {
              StringBuilder sql = new StringBuilder();
              sql.append("UPDATE pmt_originator").append(" set default_account_id=")
                  .append(originator.getDefaultAccount().getId()).append(" WHERE id=").append(originator.getId());
              
              database.sqlUpdate(sql.toString()).execute();
            }
          }
        }
        
        // Turn off identity switching
        switchIdentityInsert(database, clazz, false);
        
        monitor.worked(1);
        database.commitTransaction();
      }
      
      // Copy Many-to-Many junction tables
      Map<String, String> tableNamesMap = new HashMap<>();
      for(String sourceTable : sourceM2MJunctionTableMap.keySet())
      {
        for(String targetTable : junctionTableMap.keySet())
        {
          if(sourceTable.equalsIgnoreCase(targetTable))
          {
            tableNamesMap.put(sourceTable, targetTable);
          }
        }
      }
      for(String table : sourceM2MJunctionTableMap.keySet())
      {
        // The same set is iterated for the SELECT list, the INSERT column list and every row's
        // values, so the three stay in the same column order.
        Set<String> columnNames = sourceM2MJunctionTableMap.get(table);
        
        StringBuilder sourceSql = new StringBuilder();
        // Prepare list of columns for the SQL to copy the data
        sourceSql.append("SELECT ");
        boolean first = true;
        for(String columnName : columnNames)
        {
          if(first)
          {
            first = false;
          }
          else
          {
            sourceSql.append(", ");
          }
          sourceSql.append(columnName);
        }
        sourceSql.append(" FROM ").append(table);
        
        String targetTable = tableNamesMap.get(table);
        
        // Prepare list of columns for the SQL to copy the data
        StringBuilder targetSqlBuilder = new StringBuilder();
        targetSqlBuilder.append("INSERT INTO ").append(targetTable).append(" (");
        first = true;
        for(String columnName : columnNames)
        {
          if(first)
          {
            first = false;
          }
          else
          {
            targetSqlBuilder.append(", ");
          }
          targetSqlBuilder.append(columnName);
        }
        targetSqlBuilder.append(") VALUES (");
        String targetSql = targetSqlBuilder.toString();
        
        // Copy each line
        for(SqlRow sqlRow : DatabaseConnection.getInstance().getServer().sqlQuery(sourceSql.toString()).findList())
        {
          // Prepare SQL for insert into the copy database
          StringBuilder sqlBuilder = new StringBuilder(targetSql);
          first = true;
          for(String columnName : columnNames)
          {
            if(first)
            {
              first = false;
            }
            else
            {
              sqlBuilder.append(", ");
            }
            
            // Each value is fetched as a string and written into the INSERT text as it is.
            Object value = sqlRow.getString(columnName);
            sqlBuilder.append(value);
          }
          sqlBuilder.append(")");
          
          database.sqlUpdate(sqlBuilder.toString()).execute();
        }
      }
    }
    finally
    {
      try
      {
        // An error while ending the transaction is only logged, so it cannot replace an exception
        // already thrown from the try block.
        database.endTransaction();
      }
      catch(Throwable t)
      {
        logger.logError("Error ending transaction", t);
      }
    }
    
    monitor.done();
    
    return true;
  }

  /**
   * Returns the class's own declared fields, then those of each superclass up to but excluding
   * `Object`, static and private fields included. The cast is valid because every call returns an
   * `ArrayList`.
   */
  private static Iterable<Field> getFields(Class<?> clazz)
  {
    List<Field> fieldList = new ArrayList<>();
    Collections.addAll(fieldList, clazz.getDeclaredFields());
    
    clazz = clazz.getSuperclass();
    if(clazz != null && !clazz.equals(Object.class))
    {
      fieldList.addAll((List<Field>)getFields(clazz));
    }
    
    return fieldList;
  }

  /**
   * Only acts for MSSQL. The statement runs on the current transaction's connection, so a
   * transaction must already be active and the setting applies to the session doing the inserts.
   * `ApplicationInfo`, `SclDirectory` and `License` are always skipped.
   */
  private void switchIdentityInsert(Database database, Class<?> clazz, boolean on) throws SQLException
  {
    // This only is a problem with MSSQL
    if(dbType != DBType.MSSQL)
    {
      return;
    }

    if(clazz == ApplicationInfo.class || clazz == SclDirectory.class || clazz == License.class)
    {
      return;
    }
    
    String tableName = DatabaseConnection.getTableName(database, clazz);
    StringBuilder sql = new StringBuilder();
    sql.append("SET IDENTITY_INSERT ").append(tableName);
    if(on)
    {
      sql.append(" ON");
    }
    else
    {
      sql.append(" OFF");
    }
    
    try(Statement statement = database.currentTransaction().connection().createStatement())
    {
      statement.execute(sql.toString());
    }
  }

  /**
   * Keeps only tables that have an entity class, in dependency order. Each class is looked up by
   * the table name Ebean derives for it, and `addTableToResultList` pulls in referenced tables
   * ahead of each table.
   */
  private List<Class<?>> findEntityClassesList(Database database, DatabaseMetaData metaData, String catalog, String schema) throws SQLException
  {
    // Retrieve VO classes and their database table names
    Map<String, Class<?>> tableVOMap = new HashMap<>();
    for(Class<?> clazz : DatabaseConnection.getInstance().getServerConfig().getClasses())
    {
      String tableName = DatabaseConnection.getTableName(database, clazz);
      tableVOMap.put(tableName, clazz);
    }
    
    // Get information about the current schema
    List<Class<?>> entityClasses = new ArrayList<>();
    
    ResultSet result = metaData.getTables(catalog, schema, null, new String[]{"TABLE"});
    while(result.next())
    {
      // Column 3 of `getTables` is `TABLE_NAME`.
      addTableToResultList(entityClasses, result.getString(3), metaData, catalog, schema, tableVOMap);
    }
    result.close();

    return entityClasses;
  }
  
  /**
   * Collects the owning side of each many-to-many collection field declared directly on the given
   * classes. For each one it finds the junction table's exact name in the metadata and maps that
   * name to the table's column names. Fields whose element type is not among the given classes are
   * skipped. A junction table that is missing or has no columns raises an exception.
   */
  private Map<String, Set<String>> findManyToManyTables(Database database, DatabaseMetaData metaData, String catalog, String schema,
      List<Class<?>> entityClasses) throws SQLException, DatabaseMigrationException
  {
    // Greedily captures the generic argument. Example: for `java.util.List<a.b.Foo> a.b.Bar.items`
    // the group is `a.b.Foo`.
    Pattern pattern = Pattern.compile(".*<(.*)>.*");
    Map<String, Set<String>> junctionTableMap = new HashMap<>();

    for(Class<?> clazz : entityClasses)
    {
      for(Field field : clazz.getDeclaredFields())
      {
        if(!Modifier.isStatic(field.getModifiers()) && field.isAnnotationPresent(ManyToMany.class) && Collection.class.isAssignableFrom(field.getType()))
        {
          ManyToMany m2m = field.getAnnotation(ManyToMany.class);
          // A non-empty `mappedBy` marks the inverse side; skipping it keeps each junction table
          // from being collected from both ends.
          if(m2m.mappedBy() != null && m2m.mappedBy().length() > 0)
          {
            // The owning end of the Many-to-Many mapping is on the other VO
            continue;
          }
          
          // Find corresponding VO class
          Matcher matcher = pattern.matcher(field.toGenericString());
          if(!matcher.matches())
          {
            continue;
          }
          
          // Get the Many-to-Many table name
          Class<?> targetClass;
          try
          {
            targetClass = Class.forName(matcher.group(1));
          }
          catch(ClassNotFoundException ex)
          {
            throw new DatabaseMigrationException("Failed to load VO class of the referenced entity!");
          }
          if(!entityClasses.contains(targetClass))
          {
            // Referenced entity is not part of the given classes
            continue;
          }
          
          String m2mTable;
          JoinTable joinTable = field.getAnnotation(JoinTable.class);
          // Without an explicit `@JoinTable` name, the name comes from Ebean's default naming for
          // the pair of classes.
          if(joinTable == null || joinTable.name().length() == 0)
          {
            m2mTable = DatabaseConnection.getM2MJoinTableName(database, clazz, targetClass);
          }
          else
          {
            m2mTable = joinTable.name();
          }
          
          boolean found = false;
          ResultSet result = metaData.getTables(catalog, schema, null, new String[]{"TABLE"});
          try
          {
            while(result.next())
            {
              if(m2mTable.equalsIgnoreCase(result.getString(3)))
              {
                // Get the correct table name (case)
                m2mTable = result.getString(3);
                found = true;
                break;
              }
            }
          }
          finally
          {
            result.close();
          }
          if(!found)
          {
            // This shouldn't happen!
            throw new DatabaseMigrationException("Didn't find junction table for class " + clazz.getName() + ", field: " + field.getName());
          }
          
          // Retrieve table columns
          Set<String> columnNames;
          result = metaData.getColumns(catalog, schema, m2mTable, null);
          try
          {
            columnNames = new HashSet<>();
            while(result.next())
            {
              // Column 4 of `getColumns` is `COLUMN_NAME`.
              columnNames.add(result.getString(4));
            }
          }
          finally
          {
            result.close();
          }
          if(columnNames.size() <= 0)
          {
            throw new DatabaseMigrationException("Found invalid junction table with no columns: " + m2mTable);
          }

          junctionTableMap.put(m2mTable, columnNames);
        }
      }
    }

    return junctionTableMap;
  }

  /**
   * Depth-first insertion: every table referenced through an imported key is added before the
   * table itself, so the list ends in dependency order. Example: if `send` references `address`,
   * then `address` is added first. Tables without an entity class are ignored, and a class already
   * in the list returns at once.
   */
  private void addTableToResultList(List<Class<?>> entityClasses, String tableName, DatabaseMetaData metaData, String catalog, String schema, Map<String, Class<?>> tableVOMap) throws SQLException
  {
    // Find corresponding VO class
    Class<?> clazz = null;
    for(String t : tableVOMap.keySet())
    {
      if(t.equalsIgnoreCase(tableName))
      {
        clazz = tableVOMap.get(t);
        break;
      }
    }
    if(clazz == null)
    {
      // No VO class for this table
      return;
    }
    if(entityClasses.contains(clazz))
    {
      return;
    }

    ResultSet result = metaData.getImportedKeys(catalog, schema, tableName);
    Set<String> referencedTables = new HashSet<>();
    while(result.next())
    {
      // Column 3 of `getImportedKeys` is `PKTABLE_NAME`, the referenced table.
      referencedTables.add(result.getString(3));
    }
    result.close();
    
    for(String referencedTableName : referencedTables)
    {
      // This edge is left out of the ordering; default accounts are re-linked after both tables
      // are copied.
      if(tableName.equalsIgnoreCase("pmt_originator") && referencedTableName.equalsIgnoreCase("account"))
      {
        // Map this one in the end
        continue;
      }
      else if(tableName.equals(referencedTableName))
      {
        // Special case - self-reference
        continue;
      }
     
      addTableToResultList(entityClasses, referencedTableName, metaData, catalog, schema, tableVOMap);
    }
    
    if(!entityClasses.contains(clazz))
    {
      entityClasses.add(clazz);
    }
  }

  /**
   * Only H2, Oracle and PostgreSQL are handled; for other types the method just marks the monitor
   * done. For each entity table found in the target metadata, the first primary key column with an
   * integer or decimal type has its sequence moved past the table's highest value. Junction tables
   * are skipped and charge no progress unit.
   */
  private void updateSequenceNumbers(List<Class<?>> tableList, Database updateDatabase, DatabaseMetaData metaData, String catalog, String schema, IProgressMonitorWrapper monitor) throws SQLException
  {
    monitor.beginTask(Messages.getString(locale, "DatabaseMigration.updatingSequenceNumbers"), tableList.size());

    if(!(dbType == DBType.H2 || dbType == DBType.ORACLE || dbType == DBType.PSQL))
    {
      // Other databases we don't know about
      monitor.done();
      return;
    }
    
    updateDatabase.beginTransaction();

    ResultSet result = metaData.getTables(catalog, schema, null, new String[]{"TABLE"});
    while(result.next())
    {
      String tableName = result.getString(3);

      boolean found = false;
      for(Class<?> clazz : tableList)
      {
        if(tableName.equalsIgnoreCase(DatabaseConnection.getTableName(updateDatabase, clazz)))
        {
          found = true;
          break;
        }
      }
      if(!found)
      {
        // Db table is a Many-to-Many junction table
        continue;
      }
      
      ResultSet columnResult = metaData.getPrimaryKeys(catalog, schema, tableName);
      while(columnResult.next())
      {
        // Column 4 of `getPrimaryKeys` is `COLUMN_NAME`.
        String columnName = columnResult.getString(4);

        // Check column if single numeric primary key
        ResultSet metaResult = metaData.getColumns(catalog, schema, tableName, columnName);
        // Column 5 of `getColumns` is `DATA_TYPE`, a `java.sql.Types` code.
        if(metaResult.next() && isColumnTypeNumeric(metaResult.getInt(5)))
        {
          Connection connection = updateDatabase.currentTransaction().connection();
          updateSequenceNumber(connection, tableName, columnName);
          metaResult.close();
          break;
        }
        metaResult.close();
      }
      columnResult.close();

      monitor.worked(1);
    }
    result.close();

    updateDatabase.commitTransaction();
    updateDatabase.endTransaction();
    monitor.done();
  }

  private boolean isColumnTypeNumeric(int columnDataType)
  {
    if(columnDataType == Types.BIGINT || columnDataType == Types.DECIMAL || columnDataType == Types.INTEGER ||
        columnDataType == Types.NUMERIC || columnDataType == Types.SMALLINT || columnDataType == Types.TINYINT)
    {
      return true;
    }
    return false;
  }

  /**
   * Reads `MAX(column)` and restarts the table's sequence at max + 1. Example: with a highest id
   * of 41, H2 uses `<table>_SEQ` and PostgreSQL uses `<table>_<column>_SEQ`, each restarting at
   * 42. An empty table makes `getLong` return 0, giving a restart at 1.
   */
  private void updateSequenceNumber(Connection connection, String tableName, String columnName) throws SQLException
  {
    Statement statement = connection.createStatement();
    try
    {
      ResultSet result = statement.executeQuery("SELECT MAX(" + columnName + ") FROM " + tableName);
      if(!result.next())
      {
        return;
      }
      
      long maxId = result.getLong(1);
      result.close();
      
      if(dbType == DBType.ORACLE)
      {
        // Get current sequence number
        result = statement.executeQuery("SELECT " + tableName + "_SEQ.NEXTVAL FROM DUAL");
        long seqNumber;
        if(result.next())
        {
          seqNumber = result.getLong(1);
        }
        else
        {
          seqNumber = 1;
        }
        result.close();
        
        if(seqNumber < maxId)
        {
          // Drop and re-create sequence with new start number
          statement.executeQuery("DROP SEQUENCE " + tableName + "_SEQ");
          statement.executeQuery("CREATE SEQUENCE " + tableName + "_SEQ START WITH " + (maxId + 1) + " INCREMENT BY 1");
        }
      }
      else if(dbType == DBType.H2)
      {
        statement.execute("ALTER SEQUENCE " + tableName + "_SEQ RESTART WITH " + (maxId + 1));
      }
      else if(dbType == DBType.PSQL)
      {
        statement.execute("ALTER SEQUENCE " + tableName + "_" + columnName + "_SEQ RESTART WITH " + (maxId + 1));
      }
    }
    finally
    {
      // A failure while closing the statement is only logged as a warning, so it never hides the
      // result or an earlier exception.
      try
      {
        statement.close();
      }
      catch(SQLException ex)
      {
        logger.logWarning("Failed to close SQL statement", ex);
      }
    }
  }
}
