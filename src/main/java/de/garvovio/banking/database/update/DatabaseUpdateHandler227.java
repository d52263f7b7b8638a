/*
 * Copies pmt_type from every send_item row onto the pmt_signed rows whose send_id equals that
 * row's id, one update per send_item row; a send_item row with no signed counterpart changes
 * nothing.
 */
package de.garvovio.banking.database.update;

import de.garvovio.persistence.DBType;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public final class DatabaseUpdateHandler227 implements DatabaseUpdateHandler {

    public void setWorkspace(File workspace) {
    }

    public void setSchema(String schema) {
    }

    public void prepareForUpdate(Connection connection, DBType dbType) throws SQLException {
    }

    public void postProcessUpdate(Connection connection, DBType dbType) throws SQLException {
        final Statement statement = connection.createStatement();
        final ResultSet result1 = statement.executeQuery("select id, pmt_type from send_item");
        // Updates go through a second statement because running another query on the statement
        // that produced result1 would close that result set under JDBC rules.
        final PreparedStatement prep = connection.prepareStatement("update pmt_signed set pmt_type=? where send_id=?");
        while (result1.next()) {
            prep.setInt(1, result1.getInt(2));
            prep.setInt(2, result1.getInt(1));
            prep.execute();
        }
        prep.close();
        result1.close();
        statement.close();
    }


}
