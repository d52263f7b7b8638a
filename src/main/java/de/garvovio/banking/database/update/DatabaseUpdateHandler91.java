/*
 * Makes sure cm_statement has the unique key uq_cm_statement_1 on (account_id, unique_id). If a
 * unique index with that name prefix already exists, nothing happens. Otherwise duplicate pairs
 * are removed through DatabaseUpdateHandler90.checkForMultipleEntries, and then the constraint is
 * added.
 */
package de.garvovio.banking.database.update;

import de.garvovio.persistence.DBType;

import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DatabaseUpdateHandler91 implements DatabaseUpdateHandler {
    /**
     * Null means no schema filter. checkPresentUniqueKey overwrites the field with the
     * case-adjusted value and then with the schema reported by the metadata.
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
        if (checkPresentUniqueKey(con, dbType)) {
            return;
        }
        
        // Duplicates must be gone first, because adding a unique constraint fails while duplicate
        // (account_id, unique_id) rows exist.
        DatabaseUpdateHandler90.checkForMultipleEntries(con);
        
        PreparedStatement ps = con.prepareStatement("alter table cm_statement add constraint uq_cm_statement_1 unique (account_id,unique_id)");
        try {
            ps.execute();
        }
        finally {
            ps.close();
        }
    }

    @Override
    public void postProcessUpdate(Connection con, DBType dbType) throws SQLException {
    }
    
    /**
     * Returns true when a unique index whose lower-cased name starts with uq_cm_statement_1 is
     * present. Throws RuntimeException if cm_statement is not found; the table lookup works as in
     * DatabaseUpdateHandler90.
     */
    private boolean checkPresentUniqueKey(Connection con, DBType dbType) throws SQLException {
        DatabaseMetaData dmd = con.getMetaData();
        ResultSet rs;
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
        
        // Column 6 is INDEX_NAME, which is null on statistic rows.
        rs = dmd.getIndexInfo(catalog, schema, tableName, true, true);
        try {
            while (rs.next()) {
                if (rs.getString(6) == null) {
                    continue;
                }
                if (rs.getString(6).toLowerCase().startsWith("uq_cm_statement_1")) {
                    return true;
                }
            }
        }
        finally {
            rs.close();
        }
        return false;
    }

}
