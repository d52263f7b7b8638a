/*
 * Fills the numeric pmt_type column from existing text codes, all in postProcessUpdate. Two maps
 * pair codes with PmtType constants. pmtTypes is matched against order_type in pmt_open,
 * pmt_periodic, pmt_template and send_item, while btts is matched against file_type in send_item
 * only. Each update writes the constant's ordinal, so the stored numbers hold only while PmtType
 * keeps its declaration order. Rows whose code is in neither map keep their current pmt_type.
 */
package de.garvovio.banking.database.update;

import de.garvovio.banking.database.vo.PaymentTransferType.PmtType;
import de.garvovio.persistence.DBType;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import static de.garvovio.banking.database.vo.PaymentTransferType.PmtType.*;

public class DatabaseUpdateHandler225 implements DatabaseUpdateHandler {

    public void setWorkspace(File workspace) {
    }

    public void setSchema(String schema) {
    }

    /**
     * No work is needed before the schema change, and setWorkspace and setSchema are unused by
     * this step as well.
     */
    public void prepareForUpdate(Connection connection, DBType dbType) throws SQLException {
    }

    public void postProcessUpdate(Connection connection, DBType dbType) throws SQLException {
        // Keys are order_type codes, and several codes, such as CCT and XE2, share one PmtType.
        Map<String, PmtType> pmtTypes = new HashMap<String, PmtType>();
        // Keys are file_type names, and a PmtType may have several of them: SEPA_TRANSFER has
        // three, while CFONB320_TRANSFER has none.
        Map<String, PmtType> btts = new HashMap<String, PmtType>();
        
        pmtTypes.put("CCT", SEPA_TRANSFER);
        btts.put("pain.001.001.02.sct", SEPA_TRANSFER);
        btts.put("pain.001.001.03.sct", SEPA_TRANSFER);
        btts.put("SCT_pain.001", SEPA_TRANSFER);
        
        pmtTypes.put("CCU", SEPA_URGENT_TRANSFER);
        btts.put("XCT:DE:URG_pain.001", SEPA_URGENT_TRANSFER);
        
        pmtTypes.put("CIP", SEPA_INSTANT_TRANSFER);
        btts.put("pain.001.001.02.sct.inst", SEPA_INSTANT_TRANSFER);
        btts.put("SCI:DE_pain.001", SEPA_INSTANT_TRANSFER);
        
        pmtTypes.put("XCT", SEPA_FOREIGN_CURRENCY_TRANSFER);
        btts.put("XCT_pain.001", SEPA_FOREIGN_CURRENCY_TRANSFER);
        
        pmtTypes.put("XE2", SEPA_TRANSFER); // SEPA Transferauftrag fuer Euro an Empfaenger mit Schweizer Konto
        
        pmtTypes.put("CDD", SEPA_CORE_DIRECT_DEBIT);
        btts.put("pain.008.001.02.sdd", SEPA_CORE_DIRECT_DEBIT);
        btts.put("pain.008.001.01.sdd", SEPA_CORE_DIRECT_DEBIT);
        btts.put("SDD::COR_pain.008", SEPA_CORE_DIRECT_DEBIT);
        
        pmtTypes.put("CDB", SEPA_B2B_DIRECT_DEBIT);
        btts.put("SDD::B2B_pain.008", SEPA_B2B_DIRECT_DEBIT);

        pmtTypes.put("CD1", SEPA_COR1_DIRECT_DEBIT);
        btts.put("SDD:BIL:0CD1_pain.008", SEPA_COR1_DIRECT_DEBIT);
        
        pmtTypes.put("AZV", DTAZV_TRANSFER);
        btts.put("XCT:DE_dtazv", DTAZV_TRANSFER);
        
        pmtTypes.put("RFT", MT101_TRANSFER);
        btts.put("RFT_mt101", MT101_TRANSFER);
        
        pmtTypes.put("XXC", SEPA_VIRTUAL_ACCOUNT_TRANSFER);
        btts.put("XXC_pain.001", SEPA_VIRTUAL_ACCOUNT_TRANSFER);

        // CFONB 320
        pmtTypes.put("pain.xxx.cfonb320.xct", CFONB320_TRANSFER);
        // CFONB 160
        pmtTypes.put("pain.xxx.cfonb160.dct", CFONB160_TRANSFER);
        // The CFONB keys put into pmtTypes are compared with order_type, while their btts partners
        // such as this one are compared with send_item.file_type.
        btts.put("DCT:FR_cfonb160", CFONB160_TRANSFER);
        // CFONB 160 Dringend
        pmtTypes.put("pain.xxx.cfonb160.ict", CFONB160_URGENT_TRANSFER);
        btts.put("ICT:FR_cfonb160", CFONB160_URGENT_TRANSFER);
        // CFONB 160 Lastschrift
        pmtTypes.put("pain.xxx.cfonb160.ddd", CFONB160_DIRECT_DEBIT);
        btts.put("DDD:FR_cfonb160", CFONB160_DIRECT_DEBIT);
        // CFONB 160 Dringende Lastschrift
        pmtTypes.put("pain.xxx.cfonb160.dda", CFONB160_URGENT_DIRECT_DEBIT);
        btts.put("DDA:FR_cfonb160", CFONB160_URGENT_DIRECT_DEBIT);
        // CFONB 160 Wechsel/Scheck
        pmtTypes.put("pain.xxx.cfonb160.dco", CFONB160_BILL_OF_EXCHANGE);
        btts.put("DCO:FR_cfonb160", CFONB160_BILL_OF_EXCHANGE);

        final String[] tables = new String[]{"pmt_open", "pmt_periodic", "pmt_template", "send_item"};
        for (String table : tables) {
            // Table names come only from the fixed array, and one prepared statement per table is
            // reused for every code. Keys are distinct and each matches its own rows, so the
            // HashMap's iteration order does not change the result.
            PreparedStatement s = connection.prepareStatement("update " + table + " set pmt_type=? where order_type=?");
            for (String type : pmtTypes.keySet()) {
                s.setInt(1, pmtTypes.get(type).ordinal());
                s.setString(2, type);
                s.execute();
            }
            s.close();
        }

        // Runs after the order_type pass, so a send_item row matched by both passes ends with the
        // file_type mapping. For example, order_type CCU with file_type XCT:DE:URG_pain.001 gets
        // SEPA_URGENT_TRANSFER's ordinal in both passes.
        PreparedStatement s = connection.prepareStatement("update send_item set pmt_type=? where file_type=?");
        for (String type : btts.keySet()) {
            s.setInt(1, btts.get(type).ordinal());
            s.setString(2, type);
            s.execute();
        }
        s.close();
    }


}
