/*
 * Copies each SEPA recipient's mandate ID out of its recipient_info text into the sepa_mandate_id
 * column. postProcessUpdate reads every pmt_recipient row whose payment_type is the SEPA ordinal
 * and parses its text with findSepaMandateId. It updates that row only when an ID is found.
 */
package de.garvovio.banking.database.update;

import de.garvovio.banking.database.vo.PaymentType;
import de.garvovio.persistence.DBType;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

public final class DatabaseUpdateHandler77 implements DatabaseUpdateHandler {

    public void setWorkspace(File workspace) {
    }

    public void setSchema(String schema) {
    }

    public void prepareForUpdate(Connection connection, DBType dbType) throws SQLException {
    }

    public void postProcessUpdate(Connection connection, DBType dbType) throws SQLException {
        Statement statement = connection.createStatement();
        ResultSet result1 = statement.executeQuery("select id, recipient_info from pmt_recipient where payment_type=" + PaymentType.SEPA.ordinal());
        // Updates use a separate statement so that result1 stays open during the loop.
        PreparedStatement prep = connection.prepareStatement("update pmt_recipient set sepa_mandate_id=? where id=?");
        while (result1.next()) {
            String info = result1.getString(2);
            String mandateId = findSepaMandateId(info);
            // Rows without a mandateId entry keep their current sepa_mandate_id.
            if (mandateId != null) {
                prep.setString(1, mandateId);
                prep.setInt(2, result1.getInt(1));
                prep.execute();
            }
        }
        result1.close();
        prep.close();
        statement.close();
    }

    /**
     * Loads info as java.util.Properties text and returns its mandateId value; for example,
     * "mandateId=M1\nx=y" gives "M1". Null or empty info, a missing key and a failed load all give
     * null, and a failed load also prints a message and a stack trace.
     */
    public static String findSepaMandateId(String info) {
        if (info != null && info.length() != 0) {
            try {
                Properties prop = new Properties();
                prop.load(new StringReader(info));
                return prop.getProperty("mandateId");
            } catch (IOException e) {
                System.out.println("Failed to load SEPA mandate ID from recipient properties!");
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }


}
