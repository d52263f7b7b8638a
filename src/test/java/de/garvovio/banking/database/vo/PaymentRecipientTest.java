/*
 * Tests PaymentRecipient's lookups, locks and confirm and discard steps, each on a database that
 * start prepares with two tenants and a user of the first. The recipient helper saves every entry
 * with the same IBAN and bank code, a name made of the display name plus " Ltd", and a chosen
 * version. Entries therefore differ only in tenant, type, display name and version. The names
 * helper keeps result order, so list assertions also check ordering.
 */
package de.garvovio.banking.database.vo;

import static de.garvovio.banking.database.api.TestDatabaseConnection.set;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import de.garvovio.banking.database.api.DB;
import de.garvovio.banking.database.api.TestDatabaseConnection;
import de.garvovio.banking.database.api.TestDatabaseConnection.OnEachDatabase;
import de.garvovio.banking.database.vo.HistoryLog.Version;

import io.ebean.SqlRow;

import java.io.File;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.io.TempDir;

/**
 * The PaymentRecipient API on H2, PostgreSQL and MariaDB.
 */
class PaymentRecipientTest {

	/**
	 * It is stored without spaces; the formatted lookups show it in groups of four.
	 */
	private static final String IBAN = "DE02100100100006820101";

	@TempDir
	static File workspaces;

	/**
	 * These fields are replaced by each start, so every test sees its own tenants and user.
	 */
	private Tenant tenant;
	private Tenant otherTenant;
	private User user;

	@AfterAll
	static void stopDatabase() {
		TestDatabaseConnection.stop();
	}

	/**
	 * The user belongs to tenant only, so otherTenant's recipients lie outside its reach.
	 */
	private void start(String database) throws Exception {
		TestDatabaseConnection.use(workspaces, database, "PaymentRecipientTest");
		tenant = new Tenant();
		otherTenant = new Tenant();
		DB.saveAll(tenant, otherTenant);
		user = PaymentTestData.user(tenant);
	}

	private PaymentRecipient recipient(Tenant owner, PaymentType type, String displayName, Version version) {
		PaymentRecipient recipient = new PaymentRecipient();
		recipient.setTenant(owner);
		recipient.setPaymentType(type);
		recipient.setDisplayName(displayName);
		recipient.setName(displayName + " Ltd");
		recipient.setAccountNumber(IBAN);
		recipient.setBankCode("PBNKDEFF");
		set(recipient, "version", version);
		DB.save(recipient);
		return recipient;
	}

	/**
	 * Passes null through, so a lookup that finds nothing fails as a mismatch and not with a
	 * NullPointerException.
	 */
	private static String name(PaymentRecipient recipient) {
		return recipient == null ? null : recipient.getDisplayName();
	}

	/**
	 * Keeps the order of the collection, so the asserted lists also check the order of the query
	 * results.
	 */
	private static List<String> names(Collection<PaymentRecipient> recipients) {
		return recipients.stream().map(PaymentRecipient::getDisplayName).toList();
	}

	/**
	 * The entries are A (MANDATE, pending), B (SEPA, current), historic C, and D of the other
	 * tenant. The user lookups return A before B, though A is saved later, and never C or D.
	 */
	@OnEachDatabase
	void lookupsByTenantTypeAndVersion(String database) throws Exception {
		start(database);
		PaymentRecipient b = recipient(tenant, PaymentType.SEPA, "B", Version.CURRENT);
		PaymentRecipient a = recipient(tenant, PaymentType.MANDATE, "A", Version.PENDING);
		recipient(tenant, PaymentType.SEPA, "C", Version.HISTORIC);
		PaymentRecipient other = recipient(otherTenant, PaymentType.SEPA, "D", Version.CURRENT);

		assertEquals(List.of("A", "B"), names(PaymentRecipient.findRecipients(user).findList()));
		assertEquals(List.of("A"), names(PaymentRecipient.findRecipients(user, List.of(PaymentType.MANDATE)).findList()));
		assertEquals("B (DE02 1001 0010 0006 8201 01)", PaymentRecipient.findById(b.getId(), user).getDisplayNameWithAccountNumber());
		// D belongs to otherTenant, so the user lookup gives null, while findByIdAndTenants with
		// otherTenant finds it.
		assertNull(PaymentRecipient.findById(other.getId(), user));
		assertEquals("D", name(PaymentRecipient.findByIdAndTenants(other.getId(), List.of(otherTenant))));
		// D's id is dropped because it belongs to the other tenant.
		assertEquals(List.of("A", "B"), names(PaymentRecipient.findByIds(List.of(a.getId(), b.getId(), other.getId()), user)));
		// The payment-type lookups take current entries only, so the pending A drops out even when
		// MANDATE is asked for.
		assertEquals(List.of("B"), names(PaymentRecipient.findRecipientsForPaymentType(PaymentType.SEPA, List.of(tenant))));
		assertEquals(List.of("B"), names(PaymentRecipient.findRecipientsForPaymentTypes(List.of(PaymentType.SEPA, PaymentType.MANDATE), List.of(tenant))));
		assertEquals(1, PaymentRecipient.countRecipientsForPaymentType(PaymentType.SEPA, List.of(tenant)));
		// Across both tenants, B and D are the current SEPA entries, which makes 2.
		assertEquals(2, PaymentRecipient.countRecipientsForPaymentTypes(List.of(PaymentType.SEPA), List.of(tenant, otherTenant)));
	}

	@OnEachDatabase
	void lookupsByNameAccountAndMandate(String database) throws Exception {
		start(database);
		recipient(tenant, PaymentType.SEPA, "Pending", Version.PENDING);
		PaymentRecipient mandate = recipient(tenant, PaymentType.MANDATE, "Mandate", Version.CURRENT);
		mandate.setSepaMandateId("M-1");
		DB.save(mandate);

		assertEquals("Mandate", name(PaymentRecipient.findRecipientByDisplayName(PaymentType.MANDATE, "Mandate", tenant)));
		// findRecipientByDisplayName skips the pending entry, while
		// findNonHistoricRecipientByDisplayName finds it.
		assertNull(PaymentRecipient.findRecipientByDisplayName(PaymentType.SEPA, "Pending", tenant));
		assertEquals("Pending", name(PaymentRecipient.findNonHistoricRecipientByDisplayName(PaymentType.SEPA, "Pending", tenant)));
		assertEquals("Mandate", name(PaymentRecipient.findRecipientByDisplayName(List.of(PaymentType.MANDATE), "Mandate", tenant)));
		assertEquals(List.of("Mandate"), names(PaymentRecipient.findRecipientByName(PaymentType.MANDATE, "Mandate Ltd", tenant)));
		assertEquals(List.of("Mandate"), names(PaymentRecipient.findRecipientByName(List.of(PaymentType.MANDATE), "Mandate Ltd", tenant)));
		// The name matches regardless of case. A different bank code gives null, even with the
		// name left out.
		assertEquals("Mandate", name(PaymentRecipient.findRecipientByAccountInfo(PaymentType.MANDATE, "mandate LTD", IBAN, "PBNKDEFF", tenant)));
		assertNull(PaymentRecipient.findRecipientByAccountInfo(PaymentType.MANDATE, null, IBAN, "OTHER", tenant));
		// Found by a differently cased name, the IBAN and the mandate id, with the bank code
		// passed as null.
		assertEquals("Mandate", name(PaymentRecipient.findSEPAMandateByAccountAndMandateId("MANDATE LTD", IBAN, null, "M-1", tenant)));
		assertEquals("Mandate", name(PaymentRecipient.findNonHistoricSepaMandateByMandateId("M-1", tenant)));
		assertEquals("Mandate", name(PaymentRecipient.findSepaMandateByMandateId("M-1", tenant)));
		// The mandate id does not find the entry as a SEPA recipient, because its type is MANDATE.
		assertNull(PaymentRecipient.findSepaRecipientByMandateId("M-1", tenant));
		// andat matches part of the name; a null pattern returns every recipient of the type in
		// the tenant.
		assertEquals(List.of("Mandate"), names(PaymentRecipient.findRecipientsByNameOrAccountNumberLike(List.of(PaymentType.MANDATE), "andat", List.of(tenant))));
		assertEquals(List.of("Mandate"), names(PaymentRecipient.findRecipientsByNameOrAccountNumberLike(List.of(PaymentType.MANDATE), null, List.of(tenant))));
		// Only the bank code PBNKDEFF contains pbnk, and only in other case, so the match is on
		// the bank code and ignores case.
		assertEquals(List.of("Mandate"), names(PaymentRecipient.findSepaMandateLike("pbnk", List.of(tenant))));
		// getFilterExpression returns an expression that can be added to any query; here it
		// narrows the tenant's two entries to Mandate.
		assertEquals(List.of("Mandate"), names(DB.find(PaymentRecipient.class).where().eq("tenant", tenant).add(PaymentRecipient.getFilterExpression("andat")).findList()));
	}

	@OnEachDatabase
	void verificationOfPayeeLookups(String database) throws Exception {
		start(database);
		// Both entries are named Same and share the IBAN. Newer has the later VOP date and a VOP
		// name that differs from its name.
		PaymentRecipient older = recipient(tenant, PaymentType.SEPA, "Older", Version.CURRENT);
		older.setName("Same");
		older.setVopName("Same");
		older.setVopDate(Timestamp.valueOf("2025-01-01 10:00:00"));
		PaymentRecipient newer = recipient(tenant, PaymentType.SEPA, "Newer", Version.CURRENT);
		newer.setName("Same");
		newer.setVopName("Other");
		newer.setVopDate(Timestamp.valueOf("2025-02-01 10:00:00"));
		DB.saveAll(older, newer);

		// The IBAN is passed in grouped form and still matches the stored unspaced one; of the two
		// entries, the later VOP date wins.
		assertEquals("Newer", name(PaymentRecipient.findSepaRecipientWithNewestVopResult("Same", "DE02 1001 0010 0006 8201 01", tenant)));
		// Only Newer's VOP name differs from its name, so Older is left out.
		assertEquals(List.of("Newer"), names(PaymentRecipient.findRecipientsWithDifferentVopName(user)));
	}

	@OnEachDatabase
	void lockAndUnlock(String database) throws Exception {
		start(database);
		PaymentRecipient recipient = recipient(tenant, PaymentType.SEPA, "Locked", Version.CURRENT);
		PaymentRecipient.lockRecipient(user, recipient);
		// The entry is read again from the database, so the test checks the stored lock and not
		// the bean in memory.
		assertEquals(user.getId(), DB.find(PaymentRecipient.class, recipient.getId()).getLockingUser().getId());
		PaymentRecipient.unlockRecipient(recipient);
		assertNull(DB.find(PaymentRecipient.class, recipient.getId()).getLockingUser());
		PaymentRecipient.lockRecipient(user, recipient);
		// Without arguments, the call returns how many entries it released, here the single lock.
		assertEquals(1, PaymentRecipient.unlockRecipients());
		assertNull(DB.find(PaymentRecipient.class, recipient.getId()).getLockingUser());
	}

	/**
	 * @return version, deleted, business id and confirming user of the stored recipient; the time of confirmation
	 *         must be set
	 */
	private static List<Object> row(PaymentRecipient recipient) {
		// select * lets the raw business_id and confirmed_user_id columns be read; the version
		// comes back as an ordinal.
		SqlRow row = DB.sqlQuery("select * from pmt_recipient where id = :id").setParameter("id", recipient.getId()).findOne();
		assertNotNull(row.getTimestamp("confirmed"));
		return List.of(row.getInteger("version"), row.getBoolean("deleted"), row.getInteger("business_id"),
				row.getInteger("confirmed_user_id"));
	}

	@OnEachDatabase
	void confirmDiscardReloadAndHistory(String database) throws Exception {
		start(database);
		PaymentRecipient current = recipient(tenant, PaymentType.SEPA, "Current", Version.HISTORIC);
		// Saved twice, because the first save assigns the id that then becomes the business id.
		DB.save(set(current, "businessId", current.getId()));
		PaymentRecipient pending = recipient(tenant, PaymentType.SEPA, "Pending", Version.PENDING);
		set(pending, "businessId", current.getId());
		DB.save(pending);

		// Confirming with its own id and business id must leave the row current and not deleted,
		// still under Current's business id, and confirmed by user.
		pending.confirm(user, pending.getId(), pending.getBusinessId());
		assertEquals(List.of(Version.CURRENT.ordinal(), false, current.getId(), user.getId()), row(pending));
		assertEquals("Pending", name(pending.reload()));
		assertEquals("Current", name(pending.findHistoricRecipient()));
		assertEquals("Pending", name(pending.findOriginalRecipient()));
		// Both entries of the business id are returned; sorting keeps the assertion independent of
		// their order.
		assertEquals(List.of("Current", "Pending"), names(pending.findHistoricEntries().findList()).stream().sorted().toList());

		PaymentRecipient fresh = recipient(tenant, PaymentType.SEPA, "Fresh", Version.PENDING);
		// Discarding a pending entry with a null business id stores it as historic and deleted,
		// with its own id as business id and user as confirmer. After that, reload finds nothing.
		fresh.discard(user, fresh.getId(), null);
		assertEquals(List.of(Version.HISTORIC.ordinal(), true, fresh.getId(), user.getId()), row(fresh));
		assertNull(fresh.reload());
	}
}
