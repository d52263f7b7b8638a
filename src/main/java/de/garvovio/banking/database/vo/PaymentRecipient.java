package de.garvovio.banking.database.vo;

import de.garvovio.banking.database.api.DB;
import de.garvovio.iban.IbanUtil;

import io.ebean.Expr;
import io.ebean.Expression;
import io.ebean.ExpressionList;
import io.ebean.Query;
import io.ebean.Update;
import io.ebean.annotation.Index;
import io.ebean.annotation.Indices;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Stammdaten der Zahlungsempfänger und -sender
 *
 */
@Entity
@Indices({
 // Both indexes lead with payment_type because the display name and name lookups always filter on
 // a payment type as well.
 @Index(name = "ix_pmt_recipient_display_name", columnNames = { "payment_type", "display_name" }),
 @Index(name = "ix_pmt_recipient_name", columnNames = { "payment_type", "name" })
})
@Table(name="pmt_recipient")
public class PaymentRecipient extends HistoryLog {

    /**
     * Zahlungsart / Empfängergruppe
     */
    @Column(nullable=false)
    private PaymentType paymentType;

    /**
     * Mandant
     */
    @ManyToOne(optional=false)
    private Tenant tenant;

    /**
     * Anzeigename in den Zahlungen
     */
    @Column(length=128)
    private String displayName;

    /**
     * Name des Verpflichteten (Debitor) / Lieferanten
     */
    @Column(length=70)
    private String name;

    /**
     * Kontonummer, IBAN
     */
    @Column(length=40)
    private String accountNumber;

    /**
     * Bankleitzahl, BIC
     */
    @Column(length=34)
    private String bankCode;

    /**
     * Name der Bank
     */
    @Column(length=128)
    private String bankName;

    /**
     * Default-Verwendungszweck
     */
    @Column(length=400)
    private String purpose;

    /**
     * Referenz, Mandatsreferenz, Lastschrift-Kundenreferenz
     */
    @Column(length=35)
    private String reference;

    /**
     * Mandatsreferenz für die SEPA-Lastschrift im IBAN-Store
     */
    @Column(length=35)
    private String sepaMandateId;

    /**
     * Terminierte Zahlungen
     */
    @Lob
    @Basic(fetch=FetchType.EAGER)
    private String recipientInfo;

    /**
     * Name aus der letzten VoP-Anfrage
     */
    @Column(length=70)
    private String vopName;

    /**
     * Ergebnis der letzten VoP-Anfrage
     */
    @Column(length=4)
    private String vopResult;

    /**
     * Grund VoP-Anfrage
     */
    @Column(length=4)
    private String vopReason;

    /**
     * zusätzliche Info VoP-Antwort
     */
    @Column(length=210)
    private String vopAdditionalInfo;

    /**
     * Zeitstempel der letzten VoP-Anfrage
     */
    private Timestamp vopDate;

    /**
     * Letzte Transaktion in einem Auftrag, einer Dauerauftrag oder einem Mandat
     */
    private Timestamp lastUsage;

    /**
     * Returns the current version of the PaymentRecipient
     * for a four-eyes business process transaction
     */
    public PaymentRecipient reload() {

        // The business id takes precedence over the primary key, because all versions of one
        // recipient share it and the non-historic version is wanted. Without either id the result
        // is null.
        if (businessId != null) {
            ExpressionList<PaymentRecipient> query = DB.find(PaymentRecipient.class).where();
            query.eq("businessId", businessId);
            query.ne("version", Version.HISTORIC);
            // No ordering is set here, so if several non-historic rows share the business id, the
            // database chooses which one comes back.
            query.setMaxRows(1);
            List<PaymentRecipient> transactions = query.findList();
            if (transactions.size() > 0) {
                return transactions.get(0);
            }
        }
        else if (getId() != null) {
            ExpressionList<PaymentRecipient> query = DB.find(PaymentRecipient.class).where();
            query.eq("id", getId());
            query.ne("version", Version.HISTORIC);
            query.setMaxRows(1);
            List<PaymentRecipient> transactions = query.findList();
            if (transactions.size() > 0) {
                return transactions.get(0);
            }
        }
        return null;
    }

    /**
     * Returns the original record with the same identifier.
     *
     * @return Original datensatz
     */
    public PaymentRecipient findOriginalRecipient() {
        // Looks up by primary key without any version filter, so the returned row may be historic
        // or deleted.
        if (getId() != null) {
            return DB.find(PaymentRecipient.class, getId());
        }
        else {
            return null;
        }
    }

    /**
     * @see HistoryLog#findOriginalEntry()
     */
    @Override
    public HistoryLog findOriginalEntry() {
        return findOriginalRecipient();
    }

    /**
     * @see HistoryLog#confirm(User, Integer, Integer)
     */
    @Override
    public void confirm(User user, Integer id, Integer businessId) {
        // Runs as a bulk SQL update against the row with the given id, so the fields of this
        // object keep their old values. Reload it to see the confirmed state. The confirmation
        // time comes from the JVM clock.
        Update<PaymentRecipient> update = DB.createUpdate(PaymentRecipient.class, "UPDATE " +
                "PaymentRecipient SET confirmedUser = :param1, confirmed = :param2, " +
                "version = :param3, businessId = :param4 " +
                "WHERE id = :param5");
        update.set("param1", user.getId());
        update.set("param2", new Timestamp(System.currentTimeMillis()));
        update.set("param3", Version.CURRENT);
        // The first confirmation of a record without a business id makes its own id the business
        // id, so later versions can be linked to it. For example, id 17 with no business id gets
        // business id 17.
        update.set("param4", businessId != null ? businessId : id);
        update.set("param5", id);
        update.execute();
    }

    /**
     * @see HistoryLog#discard(User, Integer, Integer)
     */
    @Override
    public void discard(User user, Integer id, Integer businessId)
    {
        // Marks the row historic and deleted in one statement. Since findHistoricRecipient
        // requires deleted to be false, a discarded row is never returned as the historic entry.
        Update<PaymentRecipient> update = DB.createUpdate(PaymentRecipient.class, "UPDATE " +
                "PaymentRecipient SET confirmedUser = :param1, confirmed = :param2, " +
                "version = :param3, deleted = :param4, businessId = :param5 " +
                "WHERE id = :param6");
        update.set("param1", user.getId());
        update.set("param2", new Timestamp(System.currentTimeMillis()));
        update.set("param3", Version.HISTORIC);
        update.set("param4", true);
        update.set("param5", businessId != null ? businessId : id);
        update.set("param6", id);
        update.execute();
    }

    // Finds the newest historic version that was not discarded. It only searches by business id,
    // so a record without one always yields null.
    public PaymentRecipient findHistoricRecipient() {
        if (businessId != null) {
            ExpressionList<PaymentRecipient> query = DB.find(PaymentRecipient.class).where();
            query.eq("businessId", businessId);
            query.eq("version", Version.HISTORIC);
            query.eq("deleted", Boolean.FALSE);
            query.orderBy().desc("created");
            query.setMaxRows(1);
            List<PaymentRecipient> transactions = query.findList();
            if (transactions.size() > 0) {
                return transactions.get(0);
            }
        }
        return null;
    }

    @Override
    public HistoryLog findHistoricEntry() {
        return findHistoricRecipient();
    }

    // Returns every version regardless of version state or deleted flag, newest first. With no
    // business id it only finds the row itself. No tenant filter is applied.
    public Query<PaymentRecipient> findHistoricEntries() {
        ExpressionList<PaymentRecipient> query;
        if (businessId != null) {
            query = DB.find(PaymentRecipient.class).where().eq("businessId", businessId);
        }
        else {
            query = DB.find(PaymentRecipient.class).where().eq("id", getId());
        }
        query.orderBy().desc("created");
        return query.query();
    }

    /**
     * Locks a recipient
     *
     * @param user The locking user
     * @param recipient The recipient
     */
    public static void lockRecipient(User user, PaymentRecipient recipient) {
        // Overwrites any existing lock without checking its owner. It changes only the database
        // row, not the passed object.
        Update<PaymentRecipient> update = DB.createUpdate(PaymentRecipient.class, "UPDATE " +
                "PaymentRecipient SET lockingUser = :userId " +
                "WHERE id = :recipientId");
        update.set("userId", user.getId());
        update.set("recipientId", recipient.getId());
        update.execute();
    }

    /**
     * Unlocks a recipient
     *
     * @param recipient The recipient
     */
    public static void unlockRecipient(PaymentRecipient recipient) {
        // Clears the lock no matter which user holds it.
        Update<PaymentRecipient> update = DB.createUpdate(PaymentRecipient.class, "UPDATE " +
                "PaymentRecipient SET lockingUser = NULL " +
                "WHERE id = :recipientId");
        update.set("recipientId", recipient.getId());
        update.execute();
    }

    /**
     * Removes all recipient locks in the database
     *
     * @return Number of affected recipients
     */
    public static int unlockRecipients() {
        // Clears all locks across every tenant and returns how many rows were changed, for example
        // 0 when nothing was locked.
        Update<PaymentRecipient> update = DB.createUpdate(PaymentRecipient.class, "UPDATE " +
                "PaymentRecipient SET lockingUser = NULL " +
                "WHERE lockingUser IS NOT NULL");
        return update.execute();
    }

    /**
     * Lookup all non-historic recipients of the user's tenants
     *
     * @return All non-historic recipients
     */
    public static Query<PaymentRecipient> findRecipients(User user) {
        // Non-historic means any version except historic, so rows in a version other than current
        // are included too.
        return findRecipientQuery(null,
                null, user.getTenants(), false, true);
    }

    /**
     * Lookup all non-historic recipients of the given payment types
     *
     * @return All non-historic recipients
     */
    public static Query<PaymentRecipient> findRecipients(User user, List<PaymentType> paymentType) {
        return findRecipientQuery(null,
                paymentType, user.getTenants(), false, true);
    }

    /**
     * Searches for a single recipient based on its identifier
     *
     * @param id Identifier
     *
     * @return Found recipient or null
     */
    public static PaymentRecipient findById(int id, User user) {
        // Returns null when the id belongs to a tenant the user does not have, because the tenant
        // filter excludes it.
        return findRecipientQuery(Collections.singletonList(id),
                null, user.getTenants(), false, true).findOne();
    }

    /**
     * Searches for a single recipient based on its identifier
     *
     * @param id Identifier
     *
     * @return Found recipient or null
     */
    public static PaymentRecipient findByIdAndTenants(int id, Collection<Tenant> tenants) {
        return findRecipientQuery(Collections.singletonList(id),
                null, tenants, false, true).findOne();
    }

    /**
     * Searches for a list of recipients based on identifiers
     *
     * @param idList Identifier list
     *
     * @return Found recipients
     */
    public static List<PaymentRecipient> findByIds(Collection<Integer> idList, User user) {
        return findRecipientQuery(idList,
                null, user.getTenants(), false, true).findList();
    }

    /**
     * Searches for all recipients of a payment type. Returns the operative records only.
     *
     * @param paymentType Payment type
     *
     * @return  List of recipients
     */
    public static List<PaymentRecipient> findRecipientsForPaymentType(PaymentType paymentType, List<Tenant> tenants) {
        // Operative records are only those in the current version.
        return findRecipientQuery(null,
                Collections.singletonList(paymentType), tenants, true, false).findList();
    }

    /**
     * Searches for all recipients of the payment types. Returns the operative records only.
     *
     * @param paymentTypes Payment types
     *
     * @return  List of recipients
     */
    public static List<PaymentRecipient> findRecipientsForPaymentTypes(Collection<PaymentType> paymentTypes, List<Tenant> tenants) {
        return findRecipientQuery(null,
                paymentTypes, tenants, true, false).findList();
    }

    /**
     * Counts all recipients of a payment type. Counts the operative records only.
     *
     * @param paymentType Payment type
     *
     * @return  number of recipients
     */
    public static int countRecipientsForPaymentType(PaymentType paymentType, List<Tenant> tenants) {
        return findRecipientQuery(null,
                Collections.singletonList(paymentType), tenants, true, false).findCount();
    }

    /**
     * Counts all recipients of the payment types. Counts the operative records only.
     *
     * @param paymentTypes Payment types
     *
     * @return  number of recipients
     */
    public static int countRecipientsForPaymentTypes(Collection<PaymentType> paymentTypes, List<Tenant> tenants) {
        return findRecipientQuery(null,
                paymentTypes, tenants, true, false).findCount();
    }

    /**
     * Searches for the first current recipient with the given display name
     *
     * @param paymentType Payment type
     * @param displayName Display name of the recipient
     * @return Recipient
     */
    public static PaymentRecipient findRecipientByDisplayName(PaymentType paymentType, String displayName, Tenant tenant) {
        // With several current recipients of the same display name, the lowest id is returned. For
        // example, ids 8 and 3 both named "Miete" give id 3.
        return findRecipientQuery(null,
                Collections.singletonList(paymentType), Collections.singletonList(tenant), true, false)
                .where()
                .eq("displayName", displayName)
                .setMaxRows(1)
                .findOne();
    }

    /**
     * Searches for the first non historic recipient with the given display name
     *
     * @param paymentType Payment type
     * @param displayName Display name of the recipient
     * @return Recipient
     */
    public static PaymentRecipient findNonHistoricRecipientByDisplayName(PaymentType paymentType, String displayName, Tenant tenant) {
        return findRecipientQuery(null,
                Collections.singletonList(paymentType), Collections.singletonList(tenant), false, true)
                .where()
                .eq("displayName", displayName)
                .setMaxRows(1)
                .findOne();
    }

    /**
     * Searches for the first current recipient with the given display name
     *
     * @param paymentTypes Payment types
     * @param displayName Display name of the recipient
     * @return Recipient
     */
    public static PaymentRecipient findRecipientByDisplayName(Collection<PaymentType> paymentTypes, String displayName, Tenant tenant) {
        return findRecipientQuery(null,
                paymentTypes, Collections.singletonList(tenant), true, false)
                .where()
                .eq("displayName", displayName)
                .setMaxRows(1)
                .findOne();
    }

    /**
     * Searches for current recipients with the given name
     *
     * @param paymentType Payment type
     * @param name Name of the recipient
     * @return Recipients
     */
    public static List<PaymentRecipient> findRecipientByName(PaymentType paymentType, String name, Tenant tenant) {
        return findRecipientQuery(null,
                Collections.singletonList(paymentType), Collections.singletonList(tenant), true, false)
                .where()
                .eq("name", name)
                .findList();
    }

    /**
     * Searches for current recipients with the given name
     *
     * @param paymentTypes Payment types
     * @param name Name of the recipient
     * @return Recipients
     */
    public static List<PaymentRecipient> findRecipientByName(Collection<PaymentType> paymentTypes, String name, Tenant tenant) {
        return findRecipientQuery(null,
                paymentTypes, Collections.singletonList(tenant), true, false)
                .where()
                .eq("name", name)
                .findList();
    }

    /**
     * Searches for the SEPA recipient with the newest VoP timestamp
     *
     * @param name name of the recipient
     * @param accountNumber of the recipient
     * @param tenant Tenant
     * @return Recipient
     */
    public static PaymentRecipient findSepaRecipientWithNewestVopResult(String name, String accountNumber, Tenant tenant) {
        // Bypasses findRecipientQuery, so only one tenant and the current version are considered.
        // Ebean turns the not-equal against null into IS NOT NULL, so only recipients that already
        // have a VoP timestamp qualify. Spaces are removed before matching, so "DE12 3456" is
        // searched as "DE123456", and a null account number throws a NullPointerException. The
        // newest VoP timestamp wins, and on equal timestamps the higher id wins.
        return DB.find(PaymentRecipient.class)
                .where()
                .eq("tenant", tenant)
                .eq("paymentType", PaymentType.SEPA)
                .eq("version", Version.CURRENT)
                .ne("vopDate", null)
                .eq("name", name)
                .eq("accountNumber", accountNumber.replace(" ", ""))
                .orderBy("vopDate desc, id desc")
                .query()
                .setMaxRows(1)
                .findOne();
    }

    /**
     * Searches for a recipient based on account number and optional bank code or name
     *
     * @param paymentType Payment type
     * @param name Recipient name (optional)
     * @param accountNumber Account number
     * @param bankCode Bank code (optional)
     *
     * @return Recipient or null
     */
    public static PaymentRecipient findRecipientByAccountInfo(PaymentType paymentType, String name, String accountNumber, String bankCode, Tenant tenant) {
        return findRecipientByAccountInfo(Collections.singletonList(paymentType), name, accountNumber, bankCode, Collections.singletonList(tenant));
    }

    /**
     * Searches for a recipient based on account number and optional bank code or name
     *
     * @param paymentTypes Payment types
     * @param name Recipient name (optional)
     * @param accountNumber Account number
     * @param bankCode Bank code (optional)
     *
     * @return Recipient or null
     */
    public static PaymentRecipient findRecipientByAccountInfo(List<PaymentType> paymentTypes, String name, String accountNumber, String bankCode, List<Tenant> tenants) {
        // The account number is matched exactly as given, unlike the VoP lookup, which strips
        // spaces.
        ExpressionList<PaymentRecipient> expression = findRecipientQuery(null, paymentTypes, tenants, true, false)
                .where()
                .eq("accountNumber", accountNumber);
        // A null or empty bank code or name leaves that filter out.
        if (bankCode != null && bankCode.length() > 0) {
            expression.eq("bankCode", bankCode);
        }
        // The name compares case-insensitively, so "mueller gmbh" matches "Mueller GmbH".
        if (name != null && name.length() > 0) {
            expression.ieq("name", name);
        }
        return expression.setMaxRows(1).findOne();
    }

    /**
     * Lists payment recipients that have different names for the VoP check.
     *
     * @param user User
     * @return Payment recipient
     */
    public static List<PaymentRecipient> findRecipientsWithDifferentVopName(User user) {
        List<PaymentRecipient> list = findRecipientQuery(null,
                null, user.getTenants(), false, true)
                .where()
                .ne("vopName", null)
                .findList();
        // Removes entries in place from the loaded list. The comparison is exact and
        // case-sensitive, so "Mueller" and "MUELLER" count as different names and stay in the
        // result.
        list.removeIf(recipient -> recipient.name.equals(recipient.getVopName()));
        return list;
    }

    /**
     * Search SEPA mandate by recipient & mandate data
     *
     * @param name name of debtor
     * @param accountNumber IBAN of debtor
     * @param bankCode BIC of debtor
     * @param mandateId mandate identifier
     * @param tenant Tenant
     *
     * @return SEPA Mandate or null
     */
    public static PaymentRecipient findSEPAMandateByAccountAndMandateId(String name, String accountNumber, String bankCode, String mandateId, Tenant tenant) {

        // The name compares case-insensitively and the account number exactly. Only current
        // mandates of the one tenant are searched.
        ExpressionList<PaymentRecipient> expression = findRecipientQuery(null, Collections.singletonList(PaymentType.MANDATE), Collections.singletonList(tenant), true, false)
                .where()
                .ieq("name", name)
                .eq("accountNumber", accountNumber);

        // The bank code is optional, while the mandate id filter below is always applied.
        if (bankCode != null && bankCode.length() > 0) {
            expression.eq("bankCode", bankCode);
        }
        expression.eq("sepaMandateId", mandateId);
        return expression.setMaxRows(1).findOne();
    }

    /**
     * Searches for current records whose display name or account number is like the search string
     *
     * @param paymentTypes Payment types
     * @param search Search string
     *
     * @return  List of recipients
     */
    public static List<PaymentRecipient> findRecipientsByNameOrAccountNumberLike(Collection<PaymentType> paymentTypes, String search, List<Tenant> tenants) {
        // Without a search string, the first 50 current recipients by display name are returned,
        // so the list may not be the full set.
        if (search == null || search.length() == 0) {
            // orderBy with a string replaces the display name and id order set in
            // findRecipientQuery, so ties on display name lose the id tiebreak.
            return findRecipientQuery(null,
                    paymentTypes, tenants, true, false)
                    .setMaxRows(50)
                    .orderBy("displayName")
                    .findList();
        }
        // Matches the search anywhere in the display name or account number, ignoring case. For
        // example, "1234" finds both "Büro 1234" and an account number containing 1234. Results
        // are capped at 50 and ordered by display name only.
        Expression displayName =
                Expr.ilike("displayName", "%" + search + "%");
        Expression accountNumber =
                Expr.ilike("accountNumber", "%" + search + "%");
        return findRecipientQuery(null,
                paymentTypes, tenants, true, false)
                .where()
                .or(displayName, accountNumber)
                .setMaxRows(50)
                .orderBy("displayName")
                .findList();
    }

    /**
     * Returns a list of all recipients based on the payment type "mandates" with the search criteria
     * display name, account holder name, BIC, IBAN.
     *
     * @return List of mandates
     */
    public static List<PaymentRecipient> findSepaMandateLike(String search, List<Tenant> tenants) {
        // A null search becomes the pattern "%null%" through string concatenation. The four fields
        // are combined with OR, results are capped at 50, and the display name and id order from
        // findRecipientQuery is kept.
        String like = "%" + search + "%";
        return findRecipientQuery(null, Collections.singletonList(PaymentType.MANDATE), tenants, true, false)
                .where()
                    .disjunction()
                        .ilike("displayName", like)
                        .ilike("name", like)
                        .ilike("accountNumber", like)
                        .ilike("bankCode", like)
                    .endJunction()
                    .setMaxRows(50)
                    .findList();
    }

    /**
     * Searches for a non historic mandate based on recipient.sepaMandateId and
     * Tenant. Returns a sdd mandate if found or null.
     *
     * @param sepaMandateId Mandatsreferenz
     * @param tenant Tenant
     * @return SEPA mandate
     */
    public static PaymentRecipient findNonHistoricSepaMandateByMandateId(String sepaMandateId, Tenant tenant) {
        // Considers any non-historic version, while findSepaMandateByMandateId only accepts the
        // current one.
        return findRecipientQuery(null,
                java.util.Collections.singletonList(PaymentType.MANDATE), Collections.singletonList(tenant), false, true)
                .where()
                .eq("sepaMandateId", sepaMandateId)
                .setMaxRows(1)
                .findOne();
    }

    /**
     * Searches for SEPA mandate based on recipient.sepaMandateId and
     * Tenant. Returns a sdd mandate if found or null.
     *
     * @param sepaMandateId Mandatsreferenz
     * @param tenant Tenant
     * @return SEPA mandate
     */
    public static PaymentRecipient findSepaMandateByMandateId(String sepaMandateId, Tenant tenant) {
        return findBySepaMandateId(PaymentType.MANDATE, sepaMandateId, tenant);
    }

    /**
     * Searches for a SEPA recipient based on recipient.sepaMandateId and
     * Tenant. Returns the recipient if found or null.
     *
     * @param sepaMandateId Mandatsreferenz
     * @param tenant Tenant
     * @return SEPA recipient
     */
    @Deprecated
    public static PaymentRecipient findSepaRecipientByMandateId(String sepaMandateId, Tenant tenant) {
        return findBySepaMandateId(PaymentType.SEPA, sepaMandateId, tenant);
    }

    // Only the current version of the given payment type within the one tenant is considered. With
    // several matches, the lowest display name and then the lowest id wins.
    private static PaymentRecipient findBySepaMandateId(PaymentType paymentType, String sepaMandateId, Tenant tenant) {
        return findRecipientQuery(null,
                java.util.Collections.singletonList(paymentType), Collections.singletonList(tenant), true, false)
                .where()
                .eq("sepaMandateId", sepaMandateId)
                .setMaxRows(1)
                .findOne();
    }

    /**
     * Looks for recipients based on search parameters.
     *
     * @param ids ID criteria
     * @param paymentTypes Payment type criteria
     * @param tenants Tenant criteria
     * @param current Current criteria
     * @param nonHistoric Not historic criteria
     *
     * @return Result query
     */
    private static Query<PaymentRecipient> findRecipientQuery(Collection<Integer> ids,
                                                              Collection<PaymentType> paymentTypes,
                                                              Collection<Tenant> tenants,
                                                              boolean current,
                                                              boolean nonHistoric)
    {

        // The tenant filter is always applied, so every lookup built here is confined to the given
        // tenants.
        ExpressionList<PaymentRecipient> query = DB.find(PaymentRecipient.class)
                .where().in("tenant", tenants);

        if (ids != null) {
            query = query.in("id", ids);
        }
        if (paymentTypes != null) {
            query = query.in("paymentType", paymentTypes);
        }
        // Callers pass either current, for operative records only, or nonHistoric, for any version
        // except historic. The id and payment type filters are applied only when their collections
        // are non-null.
        if (current) {
            query = query.eq("version", Version.CURRENT);
        }
        if (nonHistoric) {
            query = query.ne("version", Version.HISTORIC);
        }

        // Ordering by display name and then id keeps results stable. A maxRows of 1 therefore
        // picks the lowest id among equal display names.
        return query.orderBy("displayName asc, id asc")
                .query();
    }

    public PaymentType getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(PaymentType paymentType) {
        this.paymentType = paymentType;
    }

    public Tenant getTenant() {
        return tenant;
    }

    public void setTenant(Tenant tenant) {
        this.tenant = tenant;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getPurpose() {
        return purpose;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getSepaMandateId() {
        return sepaMandateId;
    }

    public void setSepaMandateId(String sepaMandateId) {
        this.sepaMandateId = sepaMandateId;
    }

    public String getRecipientInfo() {
        return recipientInfo;
    }

    public void setRecipientInfo(String recipientInfo) {
        this.recipientInfo = recipientInfo;
    }

    public String getVopName() {
        return vopName;
    }

    public void setVopName(String vopName) {
        this.vopName = vopName;
    }

    public String getVopResult() {
        return vopResult;
    }

    public void setVopResult(String vopResult) {
        this.vopResult = vopResult;
    }

    public String getVopReason() {
        return vopReason;
    }

    public void setVopReason(String vopReason) {
        this.vopReason = vopReason;
    }

    public String getVopAdditionalInfo() {
        return vopAdditionalInfo;
    }

    public void setVopAdditionalInfo(String vopAdditionalInfo) {
        this.vopAdditionalInfo = vopAdditionalInfo;
    }

    public Timestamp getVopDate() {
        return vopDate;
    }

    public void setVopDate(Timestamp vopDate) {
        this.vopDate = vopDate;
    }

    public Timestamp getLastUsage() {
        return lastUsage;
    }

    public void setLastUsage(Timestamp lastUsage) {
        this.lastUsage = lastUsage;
    }

    /**
     * Returns for human readable names a concated display name. Adds the
     * account number in round brackets to that field.
     *
     * @return Number with name
     */
    public String getDisplayNameWithAccountNumber() {
        // A null or empty account number returns the display name alone. Otherwise "Miete" becomes
        // "Miete (" plus the formatted account number plus ")". A null display name appears as
        // "null" in the combined form.
        if (accountNumber != null && accountNumber.length() > 0) {
            return displayName + " (" + IbanUtil.formatIfIBAN(accountNumber) + ")";
        }
        else {
            return displayName;
        }
    }

    public static Expression getFilterExpression(String search) {

        // Returns null for a null or empty search, so callers must handle the absence of a filter.
        if (search == null || search.length() == 0) {
            return null;
        }

        String like = "%" + search + "%";

        // Equivalent to a flat OR over seven fields. Display name, name and bank name match
        // case-insensitively. Account number, bank code, purpose and mandate id use a
        // case-sensitive like.
        Expression filter =
                Expr.or(
                Expr.or(
                Expr.or(
                Expr.or(
                Expr.or(
                Expr.or(
                        Expr.ilike("displayName", like),
                        Expr.ilike("name", like)),
                        Expr.like("accountNumber", like)),
                        Expr.like("bankCode", like)),
                        Expr.ilike("bankName", like)),
                        Expr.like("purpose", like)),
                        Expr.like("sepaMandateId", like)
        );

        return filter;
    }
}
