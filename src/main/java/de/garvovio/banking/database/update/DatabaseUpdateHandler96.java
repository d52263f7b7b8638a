/*
 * Removes duplicate rows from account_permission and then from ap_overwrite. For each (account_id,
 * bank_user_id) pair that occurs at least twice, it keeps the first row returned and deletes the
 * rest by id. Both tables go through the same steps: collect the duplicate pairs, close that
 * query, then list and delete rows per pair. The workspace and schema settings are ignored.
 */
package de.garvovio.banking.database.update;

import de.garvovio.persistence.DBType;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public final class DatabaseUpdateHandler96 implements DatabaseUpdateHandler {
    
    @Override
    public void setWorkspace(File workspace) {
    }
    
    @Override
    public void setSchema(String schema) {
    }
    
    @Override
    public void prepareForUpdate(Connection con, DBType dbType) throws SQLException {
        // clean up account_permission
        PreparedStatement ps = con.prepareStatement("SELECT account_id, bank_user_id FROM account_permission GROUP BY account_id, bank_user_id HAVING COUNT(*) >= 2");
        ResultSet rs = ps.executeQuery();
        // The pairs are collected completely before any delete runs, and the same list is reused
        // for the second table.
        List<Key> keys = new ArrayList<Key>();
        try {
            while (rs.next()) {
                keys.add(new Key(rs.getInt(1), rs.getInt(2)));
            }
        }
        finally {
            rs.close();
            ps.close();
        }
        
        // Both statements are prepared once and reused: rowsPS gets new parameters for each pair,
        // and deletePS gets a new id for each surplus row.
        PreparedStatement rowsPS = con.prepareStatement("select id from account_permission where account_id=? and bank_user_id=?");
        PreparedStatement deletePS = con.prepareStatement("delete from account_permission where id=?");
        for (Key key : keys) {
            DatabaseUpdateLogger.logWarning("Deleting account_permission entries with account_id = " + key.accountId + ", bank_user_id = " + key.bankUserId);
            boolean first = true;
            rowsPS.setInt(1, key.accountId);
            rowsPS.setInt(2, key.bankUserId);
            ResultSet rows = rowsPS.executeQuery();
            while (rows.next()) {
                // The first row is kept. The select has no ORDER BY, so the database decides which
                // row that is. For example, if ids 4, 9 and 12 come back in that order, 9 and 12
                // are deleted.
                if (first) {
                    first = false;
                    continue;
                }
                deletePS.setInt(1, rows.getInt(1));
                deletePS.execute();
            }
            rows.close();
        }
        rowsPS.close();
        deletePS.close();
        
        // clean up ap_overwrite
        ps = con.prepareStatement("SELECT account_id, bank_user_id FROM ap_overwrite GROUP BY account_id, bank_user_id HAVING COUNT(*) >= 2");
        rs = ps.executeQuery();
        // Clearing drops the account_permission pairs so that only ap_overwrite pairs are
        // processed next.
        keys.clear();
        try {
            while (rs.next()) {
                keys.add(new Key(rs.getInt(1), rs.getInt(2)));
            }
        }
        finally {
            rs.close();
        }
        ps.close();
        
        rowsPS = con.prepareStatement("select id from ap_overwrite where account_id=? and bank_user_id=?");
        deletePS = con.prepareStatement("delete from ap_overwrite where id=?");
        for (Key key : keys) {
            DatabaseUpdateLogger.logWarning("Deleting ap_overwrite entries with account_id = " + key.accountId + ", bank_user_id = " + key.bankUserId);
            boolean first = true;
            rowsPS.setInt(1, key.accountId);
            rowsPS.setInt(2, key.bankUserId);
            ResultSet rows = rowsPS.executeQuery();
            while (rows.next()) {
                if (first) {
                    first = false;
                    continue;
                }
                deletePS.setInt(1, rows.getInt(1));
                deletePS.execute();
            }
            rows.close();
        }
        rowsPS.close();
        deletePS.close();
        
    }

    @Override
    public void postProcessUpdate(Connection con, DBType dbType) throws SQLException {
    }

    /**
     * Holds one duplicated pair. It is used only as a list element and has no equals or hashCode.
     */
    private final class Key {
        int accountId;
        int bankUserId;
        
        public Key(int accountId, int bankUserId) {
            this.accountId = accountId;
            this.bankUserId = bankUserId;
        }
    }
}
