/*
 * Tests the saved user filters on each of H2, PostgreSQL and MariaDB against a small set of PDF
 * statements. Each test first calls start, which makes the class's database of that type current
 * and adds a new user, two banks, their accounts and three statements. TestDatabaseConnection.use
 * keeps the database running and its rows in place between tests, so each test works with its own
 * new user and banks. The helper days runs a filter's expression over CmPdfStatement and returns
 * the selected days of March. The helper id compares entities by their bean id, since a filter
 * read back is a different instance from the one saved.
 */
package de.garvovio.banking.database.vo;

import static de.garvovio.banking.database.api.TestDatabaseConnection.set;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import de.garvovio.banking.database.api.DB;
import de.garvovio.banking.database.api.TestDatabaseConnection;
import de.garvovio.banking.database.api.TestDatabaseConnection.OnEachDatabase;

import io.ebean.Expression;

import java.io.File;
import java.sql.Date;
import java.util.List;
import java.util.function.Supplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.io.TempDir;

/**
 * The saved user filters on H2, PostgreSQL and MariaDB: stored per user, reset per bank, and turned into
 * expressions on CmPdfStatement.
 */
class FilterTest {

	/**
	 * Static so that every test of the class shares one workspace per database type below it,
	 * which use starts on first use and reuses afterwards.
	 */
	@TempDir
	static File workspaces;

	private User user;
	private BankSettings bank;
	private Account account;

	/**
	 * use leaves the last database running in static state, so it is shut down once after all the
	 * tests.
	 */
	@AfterAll
	static void stopDatabase() {
		TestDatabaseConnection.stop();
	}

	/**
	 * Starts the database with a user, two banks with an account each, and the statements of 1, 2 and 3 March.
	 */
	private void start(String database) throws Exception {
		TestDatabaseConnection.use(workspaces, database, "FilterTest");
		// The statements are removed because days queries every CmPdfStatement without a user or
		// bank condition, and statements left by earlier tests would add days to its result.
		DB.sqlUpdate("delete from cm_pdf_statement").execute();
		Tenant tenant = new Tenant();
		bank = new BankSettings();
		BankSettings otherBank = new BankSettings();
		DB.saveAll(tenant, bank, otherBank);
		user = PaymentTestData.user(tenant);
		// The bank is written through set, which goes by the Ebean property path and so does not
		// need a setter.
		account = set(new Account(), "bank", bank);
		account.setName("Main EUR");
		account.setDescription("daily");
		Account otherAccount = set(new Account(), "bank", otherBank);
		otherAccount.setName("Savings");
		DB.saveAll(account, otherAccount);
		// The data that the expectations rely on: day 1 is a STATEMENT and day 2 a NOTICE of bank
		// and account "Main EUR", and day 3 is a STATEMENT of otherBank and account "Savings".
		statement(1, bank, account, CmPdfStatement.Type.STATEMENT);
		statement(2, bank, account, CmPdfStatement.Type.NOTICE);
		statement(3, otherBank, otherAccount, CmPdfStatement.Type.STATEMENT);
	}

	/**
	 * The date is built as "2024-03-0" plus day, so it is valid only for days 1 to 9.
	 */
	private static void statement(int day, BankSettings bank, Account account, CmPdfStatement.Type type) {
		CmPdfStatement statement = new CmPdfStatement();
		set(statement, "bank", bank);
		set(statement, "account", account);
		set(statement, "statementDate", Date.valueOf("2024-03-0" + day));
		set(statement, "type", type);
		DB.save(statement);
	}

	/**
	 * @return the days of the month of the statements the expression selects
	 */
	private static List<Integer> days(Expression expression) {
		// The rows are ordered by date, so the result can be compared with lists such as [1, 2].
		List<Date> dates = DB.find(CmPdfStatement.class).select("statementDate").where().add(expression)
				.orderBy("statementDate").findSingleAttributeList();
		return dates.stream().map(date -> date.toLocalDate().getDayOfMonth()).toList();
	}

	/**
	 * @return the id of an entity, else the value
	 */
	private static Object id(Object value) {
		// An unsaved bean has a null id, which lets tests check that getFilter returned a new
		// filter rather than a stored one.
		return value instanceof BankSettings || value instanceof BaseFilterWithOrderType ? DB.getDefault().beanId(value) : value;
	}

	@OnEachDatabase
	void getFilterAndDeleteByUser(String database) throws Exception {
		start(database);
		// With no stored filter, getFilter returns an unsaved one. After save it returns the
		// stored row, and deleteByUser reports 1 removed row and then 0.
		NotificationFilter notification = NotificationFilter.getFilter(user);
		assertNull(id(notification));
		assertNull(notification.getExpression());
		DB.save(notification);
		assertEquals(id(notification), id(NotificationFilter.getFilter(user)));
		assertEquals(1, NotificationFilter.deleteByUser(user));
		assertEquals(0, NotificationFilter.deleteByUser(user));
		assertNull(id(NotificationFilter.getFilter(user)));

		PdfStatementsFilter pdf = PdfStatementsFilter.getFilter(user);
		assertNull(pdf.getExpression());
		DB.save(pdf);
		assertEquals(id(pdf), id(PdfStatementsFilter.getFilter(user)));
		assertEquals(1, PdfStatementsFilter.deleteByUser(user));
		assertEquals(0, PdfStatementsFilter.deleteByUser(user));

		FetchScheduleFilter schedule = FetchScheduleFilter.getFilter(user);
		assertNull(schedule.getExpression());
		DB.save(schedule);
		assertEquals(id(schedule), id(FetchScheduleFilter.getFilter(user)));
		assertEquals(1, FetchScheduleFilter.deleteByUser(user));
		assertEquals(0, FetchScheduleFilter.deleteByUser(user));

		HacFilter hac = HacFilter.getFilter(user);
		assertNull(hac.getExpression());
		DB.save(hac);
		assertEquals(id(hac), id(HacFilter.getFilter(user)));
		assertEquals(1, HacFilter.deleteByUser(user));
		assertEquals(0, HacFilter.deleteByUser(user));
	}

	/**
	 * Every criterion of the filters, including those of the hand-enhanced classes, is stored in its own column: set,
	 * saved and found again, then changed on the found filter, saved and found again.
	 */
	@OnEachDatabase
	void storedCriteriaComeBack(String database) throws Exception {
		start(database);
		BankSettings otherBank = new BankSettings();
		DB.save(otherBank);
		// Triples of property, round-1 value and round-2 value. For example, fromDate is
		// 2024-01-01 in round 1 and 2024-02-01 in round 2.
		Object[] base = {"fromDate", Date.valueOf("2024-01-01"), Date.valueOf("2024-02-01"), "toDate", Date.valueOf("2024-01-02"),
				Date.valueOf("2024-02-02"), "dateComparator", FilterComparator.Date.LESS, FilterComparator.Date.GREATER, "orderType",
				"CCT", "CDD", "orderTypeComparator", FilterComparator.Text.ENDS_WITH, FilterComparator.Text.STARTS_WITH};
		Object[] banks = {"bank", bank, otherBank};
		roundTrip(() -> NotificationFilter.getFilter(user), base, banks, new Object[] {"notificationActive", true, false});
		roundTrip(() -> PdfStatementsFilter.getFilter(user), base, banks, new Object[] {"statementActive", true, false,
				"accountId", 5, 6, "type", CmPdfStatement.Type.NOTICE, CmPdfStatement.Type.STATEMENT});
		roundTrip(() -> FetchScheduleFilter.getFilter(user), base, banks, new Object[] {"scheduleActive", true, false,
				"fetchInterval", Scheduler.Interval.DAILY, Scheduler.Interval.WEEKLY, "schedulerTypeClassName", "a.B", "c.D",
				"fetcher", "f1", "f2", "fetcherComparator", FilterComparator.Text.ENDS_WITH, FilterComparator.Text.CONTAINS_NOT});
		// HacFilter is given no bank triple, so bank is not part of its round trip.
		roundTrip(() -> HacFilter.getFilter(user), base, new Object[] {"orderNumber", "N1", "N2", "orderNumberComparator",
				FilterComparator.Text.ENDS_WITH, FilterComparator.Text.CONTAINS_NOT, "action", 3, 4, "customerId", "C1", "C2",
				"bankUserId", "U1", "U2", "reason", "R1", "R2"});
	}

	/**
	 * @param criteria triples of property, first value and second value
	 */
	private static void roundTrip(Supplier<Object> stored, Object[]... criteria) {
		// Round 1 writes triples[i + 1] and round 2 writes triples[i + 2]. Round 2 starts from the
		// filter found after round 1, so it tests an update of a stored row, not a second insert.
		for (int round = 1; round <= 2; round++) {
			Object filter = stored.get();
			for (Object[] triples : criteria) {
				for (int i = 0; i < triples.length; i += 3) {
					DB.save(set(filter, (String) triples[i], triples[i + round]));
				}
			}
			// Read again through getFilter, so the values checked below come from the database and
			// not from the instance that was set.
			filter = stored.get();
			for (Object[] triples : criteria) {
				for (int i = 0; i < triples.length; i += 3) {
					// Read through the same property path that set writes to, so properties
					// without a getter can be checked as well.
					Object value = DB.getDefault().pluginApi().beanType(filter.getClass()).expressionPath((String) triples[i]).pathGet(filter);
					assertEquals(id(triples[i + round]), id(value), filter.getClass().getSimpleName() + "." + triples[i]);
				}
			}
		}
	}

	/**
	 * The scheduler type and interval criteria name the properties of the schedule filter: a stored filter finds itself.
	 */
	@OnEachDatabase
	void schedulerTypeAndIntervalCriteria(String database) throws Exception {
		start(database);
		FetchScheduleFilter schedule = FetchScheduleFilter.getFilter(user);
		schedule.setSchedulerTypeClassName("a.B");
		schedule.setInterval(Scheduler.Interval.DAILY);
		DB.save(schedule);
		// The schedule matches its own stored row. After the interval is changed to WEEKLY without
		// a save, the row still holds DAILY, and the count drops to 0.
		assertEquals(1, DB.find(FetchScheduleFilter.class).where().eq("user", user).add(schedule.getExpression()).findCount());
		schedule.setInterval(Scheduler.Interval.WEEKLY);
		assertEquals(0, DB.find(FetchScheduleFilter.class).where().eq("user", user).add(schedule.getExpression()).findCount());
	}

	@OnEachDatabase
	void deleteByBankResetsTheBank(String database) throws Exception {
		start(database);
		DB.saveAll(set(NotificationFilter.getFilter(user), "bank", bank), set(PdfStatementsFilter.getFilter(user), "bank", bank),
				set(FetchScheduleFilter.getFilter(user), "bank", bank));
		// deleteByBank counts 1 for each filter type, but the filter itself remains: only its bank
		// becomes null, as the non-null id at the end shows.
		assertEquals(1, NotificationFilter.deleteByBank(bank));
		assertEquals(1, PdfStatementsFilter.deleteByBank(bank));
		assertEquals(1, FetchScheduleFilter.deleteByBank(bank));
		assertNull(NotificationFilter.getFilter(user).getBank());
		assertNull(PdfStatementsFilter.getFilter(user).getBank());
		assertNull(FetchScheduleFilter.getFilter(user).getBank());
		assertNotNull(id(FetchScheduleFilter.getFilter(user)));
	}

	@OnEachDatabase
	void dateBankAccountAndTypeCriteria(String database) throws Exception {
		start(database);
		PdfStatementsFilter filter = PdfStatementsFilter.getFilter(user);
		set(filter, "fromDate", Date.valueOf("2024-03-02"));
		// fromDate 2 alone selects days 2 and 3. With toDate also 2, the default selects only day
		// 2. EQUAL gives 2, GREATER gives 3 and LESS gives 1.
		assertEquals(List.of(2, 3), days(filter.getExpression()));
		set(filter, "toDate", Date.valueOf("2024-03-02"));
		assertEquals(List.of(2), days(filter.getExpression()));
		set(filter, "dateComparator", FilterComparator.Date.EQUAL);
		assertEquals(List.of(2), days(filter.getExpression()));
		set(filter, "dateComparator", FilterComparator.Date.GREATER);
		assertEquals(List.of(3), days(filter.getExpression()));
		set(filter, "dateComparator", FilterComparator.Date.LESS);
		assertEquals(List.of(1), days(filter.getExpression()));

		// No PDF filter is saved for this user, so getFilter returns a new blank filter, which
		// drops the date criteria set above.
		filter = PdfStatementsFilter.getFilter(user);
		set(filter, "bank", bank);
		assertEquals(List.of(1, 2), days(filter.getExpression()));
		filter.setType(CmPdfStatement.Type.NOTICE);
		assertEquals(List.of(2), days(filter.getExpression()));
		filter = PdfStatementsFilter.getFilter(user);
		filter.setAccountId(account.getId());
		assertEquals(List.of(1, 2), days(filter.getExpression()));
	}

	/**
	 * The text criteria, applied to the name and description of the statement's account.
	 */
	@OnEachDatabase
	void textCriteria(String database) throws Exception {
		start(database);
		HacFilter hac = HacFilter.getFilter(user);
		set(hac, "orderNumber", "main");
		// "main" matches "Main EUR" although the case differs, so days 1 and 2 come back.
		// STARTS_WITH "sav" then finds only "Savings" (day 3), and ENDS_WITH "eur" finds "Main
		// EUR" again.
		assertEquals(List.of(1, 2), days(hac.getOrderNumberExpression("account.name")));
		set(hac, "orderNumberComparator", FilterComparator.Text.STARTS_WITH);
		assertEquals(List.of(3), days(set(hac, "orderNumber", "sav").getOrderNumberExpression("account.name")));
		set(hac, "orderNumberComparator", FilterComparator.Text.ENDS_WITH);
		assertEquals(List.of(1, 2), days(set(hac, "orderNumber", "eur").getOrderNumberExpression("account.name")));

		// order type: the text in either property; CONTAINS_NOT in neither, null counts as not containing
		NotificationFilter notification = NotificationFilter.getFilter(user);
		set(notification, "orderType", "daily");
		// "daily" is only the description of "Main EUR", which gives days 1 and 2. The account of
		// day 3 has no description.
		assertEquals(List.of(1, 2), days(notification.getOrderTypeExpression("account.name", "account.description")));
		set(notification, "orderTypeComparator", FilterComparator.Text.CONTAINS_NOT);
		assertEquals(List.of(3), days(notification.getOrderTypeExpression("account.name", "account.description")));
	}
}
