/*
 * Sets ds_order_details.pmt_type from its file_type column, writing each PmtType's ordinal. One
 * map holds both order codes such as CCT and file-type names such as SCT_pain.001, and every key
 * is compared with file_type, so a row holding either form gets the same PmtType. Rows whose
 * file_type is not a key keep their pmt_type.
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

public class DatabaseUpdateHandler228 implements DatabaseUpdateHandler {

    public void setWorkspace(File workspace) {
    }

    public void setSchema(String schema) {
    }

    public void prepareForUpdate(Connection connection, DBType dbType) throws SQLException {
    }

    public void postProcessUpdate(Connection connection, DBType dbType) throws SQLException {
        // Keys are distinct and each matches its own rows, so the HashMap's iteration order does
        // not matter. File_type CDD and file_type SDD::COR_pain.008 both end with
        // SEPA_CORE_DIRECT_DEBIT's ordinal.
        Map<String, PmtType> pmtTypes = new HashMap<String, PmtType>();
        
        pmtTypes.put("CCT", SEPA_TRANSFER);
        pmtTypes.put("SCT_pain.001", SEPA_TRANSFER);
        
        pmtTypes.put("CCU", SEPA_URGENT_TRANSFER);
        pmtTypes.put("XCT:DE:URG_pain.001", SEPA_URGENT_TRANSFER);
        
        pmtTypes.put("CIP", SEPA_INSTANT_TRANSFER);
        pmtTypes.put("SCI:DE_pain.001", SEPA_INSTANT_TRANSFER);
        
        pmtTypes.put("XCT", SEPA_FOREIGN_CURRENCY_TRANSFER);
        pmtTypes.put("XCT_pain.001", SEPA_FOREIGN_CURRENCY_TRANSFER);
        
        pmtTypes.put("XE2", SEPA_TRANSFER); // SEPA Transferauftrag fuer Euro an Empfaenger mit Schweizer Konto
        
        pmtTypes.put("CDD", SEPA_CORE_DIRECT_DEBIT);
        pmtTypes.put("SDD::COR_pain.008", SEPA_CORE_DIRECT_DEBIT);
        
        pmtTypes.put("CDB", SEPA_B2B_DIRECT_DEBIT);
        pmtTypes.put("SDD::B2B_pain.008", SEPA_B2B_DIRECT_DEBIT);

        pmtTypes.put("CD1", SEPA_COR1_DIRECT_DEBIT);
        pmtTypes.put("SDD:BIL:0CD1_pain.008", SEPA_COR1_DIRECT_DEBIT);
        
        pmtTypes.put("AZV", DTAZV_TRANSFER);
        pmtTypes.put("XCT:DE_dtazv", DTAZV_TRANSFER);
        
        pmtTypes.put("RFT", MT101_TRANSFER);
        pmtTypes.put("RFT_mt101", MT101_TRANSFER);
        
        pmtTypes.put("XXC", SEPA_VIRTUAL_ACCOUNT_TRANSFER);
        pmtTypes.put("XXC_pain.001", SEPA_VIRTUAL_ACCOUNT_TRANSFER);

        // The stored ordinal depends on PmtType's declaration order, and XE2 maps to
        // SEPA_TRANSFER, the same type as CCT.
        PreparedStatement s = connection.prepareStatement("update ds_order_details set pmt_type=? where file_type=?");
        for (String type : pmtTypes.keySet()) {
            s.setInt(1, pmtTypes.get(type).ordinal());
            s.setString(2, type);
            s.execute();
        }
        s.close();
    }

}
