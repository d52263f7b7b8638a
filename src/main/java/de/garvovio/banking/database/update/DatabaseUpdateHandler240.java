/*
 * Registers eleven order codes, each with a file_type name and a PmtType, and then spreads them
 * over the payment tables. postProcessUpdate first calls addToMaps for each code, filling the two
 * maps and the ordinal list that every later step reads. It then sets pmt_type and file_type in
 * pmt_open, pmt_periodic and pmt_template, and sets pmt_type in send_item. Next it copies those
 * send_item values to pmt_signed. Finally it sets pmt_type in ds_order_details where file_type
 * holds either the code or its file_type name.
 */
package de.garvovio.banking.database.update;

import de.garvovio.banking.database.vo.PaymentTransferType.PmtType;
import de.garvovio.persistence.DBType;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import static de.garvovio.banking.database.vo.PaymentTransferType.PmtType.*;

public class DatabaseUpdateHandler240 implements DatabaseUpdateHandler {

    /**
     * Maps each order code to its file_type name and is filled only by addToMaps.
     */
    private final Map<String, String> btfMap = new HashMap<String, String>();
    /**
     * Maps each order code to its PmtType ordinal; the stored numbers follow PmtType's declaration
     * order.
     */
    private final Map<String, Integer> pmtTypeMap = new HashMap<String, Integer>();
    /**
     * Holds each registered ordinal followed by a comma, for the SQL IN list.
     */
    private final StringBuilder inBuilder = new StringBuilder();

    public void setWorkspace(File workspace) {
    }

    public void setSchema(String schema) {
    }

    public void prepareForUpdate(Connection connection, DBType dbType) throws SQLException {
    }

    public void postProcessUpdate(Connection connection, DBType dbType) throws SQLException {
        addToMaps("XDT", "XCT:BBK:URG_dtbbksw", BBK_HBV_FOREIGN_TRANSFER_EUR); // HBV Auslandsdienst Euroueberweisung
        addToMaps("XWT", "XCT:BBK:URG_wtbbksw", BBK_HBV_FOREIGN_TRANSFER_NON_EUR); // HBV Auslandsdienst Nicht-Euroueberweisung
        addToMaps("XTG", "XCT:BBK:URG_tgbbksw", BBK_HBV_TARGET2_TRANSFER); // HBV Target2
        addToMaps("XG2", "DCT:BBK:URG_gtbbksw", BBK_HBV_DOMESTIC_SWIFT_TRANSFER); // HBV SWIFT-Inlandsueberweisung
        addToMaps("XG1", "DCT:BBK:URG_gtdta", BBK_HBV_DOMESTIC_DTA_TRANSFER); // HBV DTA-Inlandsueberweisung
        addToMaps("XGK", "DCT:BBK_gkdta", BBK_EMZ_DTA_TRANSFER); // Kontoueberweisung
        addToMaps("XLK", "DDD:BBK_lkdta", BBK_EMZ_DTA_DIRECT_DEBIT); // Kontolastschrift
        addToMaps("XGS", "DCT:BBK_gsbbksw", BBK_EMZ_STEP2_TRANSFER); // SWIFT-Einzelueberweisung in Euro im STEP2-Verfahren
        addToMaps("XCG", "DCT:BBK_cgdta", BBK_EMZ_PACKED_DTA_TRANSFER); // Einsendesammeldatei DTA-Gutschriften
        addToMaps("XCL", "DDD:BBK_cldta", BBK_EMZ_PACKED_DTA_DIRECT_DEBIT); // Einsendesammeldatei DTA-Lastschriften
        addToMaps("XCS", "DCT:BBK_csbbksw", BBK_EMZ_PACKED_STEP2_TRANSFER); // SWIFT-Sammelueberweisung in Euro im STEP2-Verfahren


        final String[] tables = new String[]{"pmt_open", "pmt_periodic", "pmt_template"};
        for (String table : tables) {
            // Both columns are set from the same order_type match; for example, a pmt_open row
            // with order_type XLK gets file_type DDD:BBK_lkdta and BBK_EMZ_DTA_DIRECT_DEBIT's
            // ordinal.
            PreparedStatement s = connection.prepareStatement("update " + table + " set pmt_type=?, file_type=? where order_type=?");
            for (String orderType : pmtTypeMap.keySet()) {
                final int pmtTypeInt = pmtTypeMap.get(orderType);
                final String btf = btfMap.get(orderType);
                s.setInt(1, pmtTypeInt);
                s.setString(2, btf);
                s.setString(3, orderType);
                s.execute();
            }
            s.close();
        }

        PreparedStatement s = connection.prepareStatement("update send_item set pmt_type=? where order_type=?");
        for (String orderType : pmtTypeMap.keySet()) {
            s.setInt(1, pmtTypeMap.get(orderType));
            s.setString(2, orderType);
            s.execute();
        }
        s.close();

        // comma-separated ordinals without the trailing comma
        String inString = inBuilder.toString();
        // Needs at least one registered code, which the eleven addToMaps calls ensure; on an empty
        // builder the end index would be -1 and substring would throw. If ordinals 30 and 31 had
        // been appended, "30,31," would become "30,31".
        String inList = inString.substring(0, inString.length() - 1);

        final Statement statement = connection.createStatement();
        // Limits the copy to send_item rows carrying one of the eleven registered types, so
        // pmt_signed rows of other types are not rewritten. The updates use a separate statement
        // so this result set stays open.
        final ResultSet result1 = statement.executeQuery("select id, pmt_type from send_item where pmt_type in (" + inList + ")");
        final PreparedStatement prep = connection.prepareStatement("update pmt_signed set pmt_type=? where send_id=?");
        while (result1.next()) {
            prep.setInt(1, result1.getInt(2));
            prep.setInt(2, result1.getInt(1));
            prep.execute();
        }
        prep.close();
        result1.close();
        statement.close();

        // Each code runs twice with the same pmt_type, once matching file_type against the order
        // code and once against its file_type name, so rows holding either form are updated.
        PreparedStatement s3 = connection.prepareStatement("update ds_order_details set pmt_type=? where file_type=?");
        for (String orderType : pmtTypeMap.keySet()) {
            s3.setInt(1, pmtTypeMap.get(orderType));
            s3.setString(2, orderType);
            s3.execute();
            s3.setString(2, btfMap.get(orderType));
            s3.execute();
        }
        s3.close();
    }

    /**
     * Stores the file_type name and the ordinal keyed by the code, then appends the ordinal plus a
     * comma to inBuilder.
     */
    private void addToMaps(String orderType, String btf, PmtType pmtType) {
        final int pmtTypeInt = pmtType.ordinal();
        btfMap.put(orderType, btf);
        pmtTypeMap.put(orderType, pmtTypeInt);
        inBuilder.append(pmtTypeInt);
        inBuilder.append(",");
    }
}
