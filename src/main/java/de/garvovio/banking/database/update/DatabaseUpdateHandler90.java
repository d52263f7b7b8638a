/*
 * Prepares the cm_statement table for an update by removing its unique key on statement identity
 * and then collapsing duplicate statements. First, prepareForUpdate looks up the table's real
 * catalog, schema and name through JDBC metadata. If a unique index whose name starts with
 * uq_cm_statement_1 exists, it is dropped. Next, every (account_id, unique_id) pair that occurs
 * more than once is reduced to the one statement with the most bookings. The bookings, pages and
 * checks of the removed statements are deleted with them.
 */
package de.garvovio.banking.database.update;

import de.garvovio.persistence.DBType;

import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DatabaseUpdateHandler90 implements DatabaseUpdateHandler {
    /**
     * Null means getTables gets no schema filter. checkPresentUniqueKey overwrites this field,
     * first with the case-adjusted value and then with the schema reported for the table.
     */
    private String schema;
    
    @Override
    public void setWorkspace(File workspace) {
    }
    
    @Override
    public void setSchema(String schema) {
        this.schema = schema;
    }
    
    @Override
    public void prepareForUpdate(Connection con, DBType dbType) throws SQLException {
        checkPresentUniqueKey(con, dbType);
        checkForMultipleEntries(con);
    }

    @Override
    public void postProcessUpdate(Connection con, DBType dbType) throws SQLException {
    }
    
    private void checkPresentUniqueKey(Connection con, DBType dbType) throws SQLException {
        DatabaseMetaData dmd = con.getMetaData();
        ResultSet rs;
        // The table pattern must match the case in which the database stores unquoted identifiers.
        // For example, on an upper-case database the schema "bank" becomes "BANK" and the table is
        // searched as "CM_STATEMENT".
        if (dmd.storesUpperCaseIdentifiers()) {
            if (schema != null) {
                schema = schema.toUpperCase();
            }
            rs = dmd.getTables(con.getCatalog(), schema, "CM_STATEMENT", new String[]{"TABLE"});
        }
        else {
            if (schema != null) {
                schema = schema.toLowerCase();
            }
            rs = dmd.getTables(con.getCatalog(), schema, "cm_statement", new String[]{"TABLE"});
        }
        String catalog, tableName;
        try {
            // Only the first matching table is used. Its stored catalog, schema and name feed the
            // index lookup, so spelling and case match what the metadata reports.
            if (! rs.next()) {
                throw new RuntimeException("Table \"cm_statement\" not found!");
            }
            catalog = rs.getString(1);
            schema = rs.getString(2);
            tableName = rs.getString(3);
        }
        finally {
            rs.close();
        }
        
        // With unique=true only unique indexes are listed. Column 6 is INDEX_NAME, which is null
        // on table-statistic rows; those rows are skipped below.
        rs = dmd.getIndexInfo(catalog, schema, tableName, true, true);
        boolean needDrop = false;
        try {
            while (rs.next()) {
                if (rs.getString(6) == null) {
                    continue;
                }
                // The match is case-insensitive and by prefix, so "UQ_CM_STATEMENT_1" and any
                // longer name starting with it also trigger the drop.
                if (rs.getString(6).toLowerCase().startsWith("uq_cm_statement_1")) {
                    needDrop = true;
                    break;
                }
            }
        }
        finally {
            rs.close();
        }
        
        if (needDrop) {
            PreparedStatement ps;
            // MySQL removes a unique key with DROP INDEX, while other database types use DROP
            // CONSTRAINT.
            if (dbType == DBType.MYSQL) {
                ps = con.prepareStatement("ALTER TABLE cm_statement DROP INDEX uq_cm_statement_1");
            }
            else {
                ps = con.prepareStatement("ALTER TABLE cm_statement DROP CONSTRAINT uq_cm_statement_1");
            }
            try {
                ps.execute();
            }
            finally {
                ps.close();
            }
        }
    }

    /**
     * All duplicate pairs are read and the result set is closed before any cleanup runs statements
     * of its own. Each pair is packed as "accountId;uniqueId".
     */
    public static void checkForMultipleEntries(Connection con) throws SQLException {
        List<String> data = new ArrayList<String>();
        PreparedStatement ps = con.prepareStatement("SELECT account_id, unique_id FROM cm_statement GROUP BY account_id, unique_id HAVING count(*) >=2");
        ResultSet rs = ps.executeQuery();
        try {
            while (rs.next()) {
                data.add(rs.getInt(1) + ";" + rs.getString(2));
            }
        }
        finally {
            rs.close();
            ps.close();
        }

        for (String s : data) {
            // The limit of 2 keeps a unique_id that contains ';' whole; for example, "7;a;b"
            // yields account 7 and unique_id "a;b".
            String parts[] = s.split(";", 2);
            cleanupMultipleEntries(con, Integer.parseInt(parts[0]), parts[1]);
        }
    }
    
    /**
     * Maps each statement id of the pair to its booking count. It keeps one id with the highest
     * count and deletes the other statements together with their dependent rows.
     */
    private static void cleanupMultipleEntries(Connection con, int accountId, String uniqueId) throws SQLException {
        DatabaseUpdateLogger.logWarning("Found multiple entries with account_id = " + accountId + ", unique_id = " + uniqueId);
        PreparedStatement stmt = con.prepareStatement("select id from cm_statement where account_id=? and unique_id=?");
        PreparedStatement countByStatementIdStatement = con.prepareStatement("select count(*) from cm_booking where statement_id=?");
        stmt.setInt(1, accountId);
        stmt.setString(2, uniqueId);
        ResultSet rs = stmt.executeQuery();
        int id, count;
        Map<Integer, Integer> ids = new HashMap<Integer, Integer>();
        while (rs.next()) {
            id = rs.getInt(1);
            countByStatementIdStatement.setInt(1, id);
            ResultSet countRs = countByStatementIdStatement.executeQuery();
            if (countRs.next()) {
                count = countRs.getInt(1);
                ids.put(id, count);
            }
            countRs.close();
        }
        rs.close();
        stmt.close();
        countByStatementIdStatement.close();
        
        // Only a strictly greater count replaces the choice, so on a tie the first entry in
        // HashMap iteration order wins. For example, {10:3, 11:5, 12:5} keeps 11 or 12. Because
        // max starts at -1, any non-empty map selects an id.
        int max = -1;
        int keptId = -1;
        for (Map.Entry<Integer, Integer> e : ids.entrySet()) {
            if (e.getValue() > max) {
                max = e.getValue();
                keptId = e.getKey();
            }
        }
            
        List<Integer> loworderIds = new ArrayList<Integer>();
        for (Map.Entry<Integer, Integer> e : ids.entrySet()) {
            if (e.getKey() != keptId) {
                DatabaseUpdateLogger.logWarning("Deleting cm_statement entry with ID " + e.getKey());
                loworderIds.add(e.getKey());
            }
        }
        // With one or zero matching statements there is nothing to delete.
        if (loworderIds.isEmpty()) {
            return;
        }
        // Builds a comma-joined id list for the IN clauses; for example, [11, 12] becomes "11,12".
        // The ids are ints read from the database.
        StringBuilder loworderIdsString = new StringBuilder();
        boolean first = true;
        for (Integer i : loworderIds) {
            if (! first) {
                loworderIdsString.append(",");
            }
            loworderIdsString.append(i);
            first = false;
        }
        
        // clear parent references to the bookings that are deleted below
        stmt = con.prepareStatement("select id from cm_booking where statement_id in (" + loworderIdsString.toString() + ")");
        // The update matches parent_booking_id across all bookings, so bookings of the kept
        // statement that point into removed statements are cleared too.
        rs = stmt.executeQuery();
        PreparedStatement stmt2 = con.prepareStatement("update cm_booking set parent_booking_id=null where parent_booking_id=?");
        while (rs.next()) {
            stmt2.setInt(1, rs.getInt(1));
            stmt2.execute();
        }
        rs.close();
        stmt.close();
        stmt2.close();

        // Bookings, pages and checks go before the statement rows they reference by statement_id.
        Statement deleteStmt = con.createStatement();
        deleteStmt.execute("delete from cm_booking where statement_id in(" + loworderIdsString.toString()+ ")");
        deleteStmt.execute("delete from cm_page where statement_id in (" + loworderIdsString.toString() + ")");
        deleteStmt.execute("delete from cm_check where statement_id in (" + loworderIdsString.toString() + ")");
        deleteStmt.execute("delete from cm_statement where id in (" + loworderIdsString.toString() + ")");
        deleteStmt.close();
    }
    
}
