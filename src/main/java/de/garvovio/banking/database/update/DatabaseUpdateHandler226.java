/*
 * Fills the file_type column of pmt_open, pmt_periodic and pmt_template from each row's
 * order_type, using a fixed map from order code to file-type name. One prepared statement per
 * table runs once per map entry. Rows whose order_type is not a key, such as the CFONB codes, keep
 * their file_type, and send_item is not touched.
 */
package de.garvovio.banking.database.update;

import de.garvovio.persistence.DBType;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class DatabaseUpdateHandler226 implements DatabaseUpdateHandler {

    public void setWorkspace(File workspace) {
    }

    public void setSchema(String schema) {
    }

    public void prepareForUpdate(Connection connection, DBType dbType) throws SQLException {
    }

    public void postProcessUpdate(Connection connection, DBType dbType) throws SQLException {
        // Each key is an order code and each value is the file_type written for it; for example, a
        // pmt_open row with order_type XE2 gets SCT:ch_pain.001.
        Map<String, String> auftragsart2Btt = new HashMap<String, String>();
        
        // Zahlungen
        auftragsart2Btt.put("CCT", "SCT_pain.001");
        auftragsart2Btt.put("CCU", "XCT:DE:URG_pain.001");
        auftragsart2Btt.put("CIP", "SCI:DE_pain.001");
        auftragsart2Btt.put("XCT", "XCT_pain.001");
        auftragsart2Btt.put("XE2", "SCT:ch_pain.001");
        auftragsart2Btt.put("XXC", "XXC_pain.001");
        
        // Lastschriften
        auftragsart2Btt.put("CDD", "SDD::COR_pain.008");
        auftragsart2Btt.put("CDB", "SDD::B2B_pain.008");
        auftragsart2Btt.put("CD1", "SDD:BIL:0CD1_pain.008");
        
        auftragsart2Btt.put("AZV", "XCT:DE_dtazv");
        auftragsart2Btt.put("RFT", "RFT_mt101");
        
        final String[] tables = new String[]{"pmt_open", "pmt_periodic", "pmt_template"};
        for (String table : tables) {
            PreparedStatement s = connection.prepareStatement("update " + table + " set file_type=? where order_type=?");
            for (String orderType : auftragsart2Btt.keySet()) {
                String file_type = auftragsart2Btt.get(orderType);
                s.setString(1, file_type);
                s.setString(2, orderType);
                s.execute();
            }
            s.close();
        }
    }


}
