package de.garvovio.persistence;

import de.garvovio.util.HexTool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Base for database-specific SQL. Subclasses register type mappings and supply the statements that
 * differ between databases; the defaults here use common SQL.
 */
public abstract class Dialect {
  private final String dateFormat;

  protected Dialect(String dateFormat) {
    this.dateFormat = dateFormat;
  }

  public abstract String[] modifyColumn(String table,String name,String oldType,boolean oldNotNull, String newType,boolean newNotNull);

  public abstract String[] dropIndexOn(String indexName,String table);

  public abstract String[] dropUniqueConstraint(String table,String constraintName);

  public abstract String[] dropForeignKey(String table,String constraintName);

  public abstract String[] renameColumn(String table,String oldName,String newName,String columnType,boolean notNull);

  /**
   * Maps each java.sql.Types value to its database types, keyed by the largest length each one
   * accepts.
   */
  private final HashMap<Integer,TreeMap<Long,String>> types = new HashMap<Integer,TreeMap<Long,String>>();

  /**
   * The statement for dropping a table
   * @param table
   * @return dialect specific SQL
   */
  public String dropTable(String table) {
    return "DROP TABLE " + table;
  }

  /**
   * Returns the dialect specific type identifier for the given {@link Types} value
   * @return dialect specific type identifier
   * @throws IllegalArgumentException if the Type is unknown
   * @see java.sql.Types
   */
  public final String getType(int sqlType) {
    return getType(sqlType, 0);
  }

  /**
   * Returns the dialect specific type identifier for the given {@link Types} value and size
   * @return dialect specific type identifier
   * @throws IllegalArgumentException if the Type is unknown or the length too big
   * @see java.sql.Types
   */
  public final String getType(int sqlType, long length) {
    TreeMap<Long,String> db = types.get(sqlType);
    if (db == null) {
      throw new IllegalArgumentException("No mapping for type " + sqlType);
    }
    // Picks the smallest registered size that is at least the requested length. With VARCHAR
    // registered at 255 as "varchar($l)" and at Long.MAX_VALUE as "text", length 100 gives
    // "varchar(100)" and 1000 gives "text". Length 0 picks the smallest entry.
    Map.Entry<Long,String> ret = db.ceilingEntry(length);

    if (ret == null)
      throw new IllegalArgumentException("No mapping for type " + sqlType + " with length " + length);
    // "$l" in the registered name is replaced by the requested length.
    return ret.getValue().replace("$l", Long.toString(length));
  }

  protected final void registerType(int sqlType,String dbType) {
    // Registering at Long.MAX_VALUE makes this the fallback for every length, so lookups for this
    // type never fail on length.
    registerType(sqlType, Long.MAX_VALUE, dbType);
  }

  protected final void registerType(int sqlType, long size, String dbType) {
    TreeMap<Long,String> db = types.get(sqlType);
    if (db == null) {
      db = new TreeMap<Long,String>();
      types.put(sqlType, db);
    }
    // Registering the same size twice replaces the earlier name.
    db.put(size, dbType);
  }

  /**
   * The statement for renaming a table
   * @param oldName
   * @param newName new table name
   * @return dialect specific SQL
   */
  public abstract String renameTable(String oldName, String newName);

  /**
   * Adds an 'set identity_insert' before the given insert if neccessary
   * @param stmt must be a statement starting with 'insert into <tablename> '
   * @return Modified statement
   */
  @SuppressWarnings("static-method")
  public String addSetIdentityInsert(String stmt) {
    // Index 12 is just after "insert into ". A result below 13 means either no space follows the
    // table name (-1) or the table name is empty. The base dialect returns the statement
    // unchanged.
    if (! stmt.toLowerCase().startsWith("insert into ") || stmt.indexOf(' ', 12) < 13)
      throw new RuntimeException("Statement must start with 'insert into <tablename> '");
    return stmt;
  }

  public String formatTimestamp(Date date) {
    // A new formatter on each call, because SimpleDateFormat instances must not be shared between
    // threads.
    return new SimpleDateFormat(dateFormat).format(date);
  }

  /**
   * Returns the auto generated key name for an INSERT statement
   * @return the key name or NULL to use statement.getGeneratedKeys()
   */
  @SuppressWarnings("static-method")
  public String getInsertAutoGenKey() { return null; }

  /**
   * Drop statements come first, then one CREATE INDEX. columns must hold at least one name.
   */
  public String[] renameIndex(String table,String oldName,String newName,String[] columns) {
    String[] drop = dropIndexOn(oldName, table);
    String[] add = new String[drop.length + 1];
    System.arraycopy(drop, 0, add, 0, drop.length);

    StringBuilder query = new StringBuilder("CREATE INDEX ").append(newName).append(" ON ").append(table).append(" (").append(columns[0]);
    for (int i=1; i<columns.length; i++)
      query.append(',').append(columns[i]);
    add[drop.length] = query.append(')').toString();
    return add;
  }

  public String getSchema(Connection con) throws SQLException {
    try {
      return con.getSchema();
    } catch (AbstractMethodError ex) {
      Class<?> c = con.getClass();
      Connection underlyingCon;
      try {
        underlyingCon = (Connection) c.getMethod("getUnderlyingConnection").invoke(con);
      } catch (Exception ex2) {
        throw ex;
      }
      return underlyingCon.getSchema();
    }
  }

  public String getCatalog(Connection con) throws SQLException {
    return con.getCatalog();
  }

  /**
   * Order: drop the old constraint, then its index if one is named, then add the new constraint.
   * columns and refColumns must each hold at least one name.
   */
  public String[] renameForeignKey(String table, String oldName, String oldIndexName, String newName, String[] columns, String refTable, String[] refColumns) {
    List<String> ret = new ArrayList<>();
    String[] drop = dropForeignKey(table, oldName);
    for (String cmd : drop) {
      ret.add(cmd);
    }
    if (oldIndexName != null) {
      String[] dropIdx = dropIndexOn(oldIndexName, table);
      for (String cmd : dropIdx) {
        ret.add(cmd);
      }
    }
    StringBuilder sb = new StringBuilder("ALTER TABLE ").append(table).append(" ADD CONSTRAINT ").append(newName).append(" FOREIGN KEY (").append(columns[0]);
    for (int i=1; i<columns.length; i++)
      sb.append(',').append(columns[i]);
    sb.append(") REFERENCES ").append(refTable).append('(').append(refColumns[0]);
    for (int i=1; i<refColumns.length; i++)
      sb.append(',').append(refColumns[i]);
    sb.append(')');
    ret.add(sb.toString());
    return ret.toArray(new String[ret.size()]);
  }

  @Deprecated
  public String dropPrimaryKey(String table) {
    throw new RuntimeException(getClass().getCanonicalName() + ".dropPrimaryKey() Not yet implemented");
  }

  @Deprecated
  public void dropPrimaryKey(Connection con,String table) throws SQLException {
    try (Statement stmt = con.createStatement()) {
      stmt.executeUpdate(dropPrimaryKey(table));
    }
  }

  public String getLiteralBoolean(boolean b) {
    return b ? "1" : "0";
  }

  public String toLiteralSqlValue(int sqlType, Object obj) {
    switch (sqlType) {
    case Types.VARCHAR: {
        // Single quotes are doubled, so O'Neil becomes 'O''Neil'.
        String txt = (String) obj;
        StringBuilder trg = new StringBuilder(txt.length() + 2);
        trg.append('\'');
        for (int i=0; i<txt.length(); i++) {
          char c = txt.charAt(i);
          if (c == '\'')
            trg.append('\'');
          trg.append(c);
        }
        trg.append('\'');
        return trg.toString();
      }
    case Types.BOOLEAN:
      return getLiteralBoolean((Boolean) obj);
    case Types.TINYINT:
    case Types.BIGINT:
    case Types.INTEGER:
    case Types.SMALLINT:
      return obj.toString();
    case Types.TIMESTAMP:
      return formatTimestamp((Date) obj);
    case Types.BLOB:
      // Bytes as "0x" followed by uppercase hex digits, e.g. {1, -1} gives 0x01FF.
      return "0x" + HexTool.toHex((byte[])obj);
    default:
      throw new RuntimeException("No mapping for type " + sqlType + " (" + obj.getClass().getName() + ")");
    }
  }

  public String dropView(String name) {
    return "DROP VIEW " + name;
  }

  /**
   * Returns a dialect specific function to get the length of characters of the given column
   */
  public String charLength(final String column) {
    return "CHAR_LENGTH(" + column + ')';
  }

  public String substring(final String column, int offset, int length) {
    return "SUBSTRING(" + column + ',' + offset + ',' + length + ')';
  }

  /**
   * To have some database specific settings on a prepared statement returning the generated keys
   */
  public PreparedStatement getPreparedStatementReturningId(Connection con, String insertStatement) throws SQLException {
    return con.prepareStatement(insertStatement, Statement.RETURN_GENERATED_KEYS);
  }

  /**
   * Get all sequence names in the database.
   * @param con
   */
  public List<String> getSequenceNames(Connection con) throws SQLException { return null; }

  /**
   * Hook for dialects whose drivers need other fetch-size handling.
   */
  public void setFetchSize(Statement stmt,int fetchSize) throws SQLException {
    stmt.setFetchSize(fetchSize);
  }
}
