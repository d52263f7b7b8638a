/*
 * Persists one filter row per user in table schedule_filter and turns its criteria into a single
 * Ebean query expression over scheduled fetches. getFilter loads the user's stored row or returns
 * a new unsaved one whose fetcher comparator starts as CONTAINS, while deleteByUser and
 * deleteByBank remove that row or clear its bank reference. getExpression starts from the
 * inherited date expression on last_fetch and chains bank, interval, scheduler type and fetcher
 * conditions through addFilter, skipping each one that is null. Property access runs through
 * _ebean_intercept keyed by each name's position in _ebean_props, so that array, the switch cases
 * and the indexes in the accessors must stay in step.
 */
package de.garvovio.banking.database.vo;

import de.garvovio.banking.database.api.DB;

import io.ebean.Expr;
import io.ebean.Expression;
import io.ebean.Update;
import io.ebean.bean.EntityBean;

import java.sql.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name="schedule_filter")
public class FetchScheduleFilter extends BaseFilterWithOrderTypeBank implements EntityBean {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Looks the row up by the "user" property with findOne, so it expects at most one filter per
	 * user. When none exists the returned object is not saved here, and the caller must save it
	 * for changes to persist.
	 */
	public static FetchScheduleFilter getFilter(User user) {
		FetchScheduleFilter filter = DB.find(FetchScheduleFilter.class).where().eq("user",user).findOne();
		if(filter == null) {
			return new FetchScheduleFilter(user);
		}
		return filter;
	}

	/**
	 * Returns the number of rows removed, 0 or 1, since only the single row found by findOne is
	 * deleted.
	 */
	public static int deleteByUser(User user) {
		FetchScheduleFilter filter = DB.find(FetchScheduleFilter.class).where().eq("user",user).findOne();
		if(filter != null) {
			DB.delete(filter);
			return 1;
		}
		return 0;
	}
	
	public static int deleteByBank(BankSettings bank) {
		// The statement names the entity and its bank property rather than the table. It sets bank
		// to NULL instead of deleting, so the filter survives with its bank criterion cleared. The
		// parameter is bound to bank.getBankId(), so rows match on that id value.
		Update<FetchScheduleFilter> up = DB.createUpdate(FetchScheduleFilter.class,"UPDATE FetchScheduleFilter SET bank=NULL WHERE bank=:bank");
		up.setParameter("bank",bank.getBankId());
		return up.execute();
	}	
	
	/**
	 * Used only by getFilter. The default comparator goes through the intercepting setter, so it
	 * is recorded like any other change.
	 */
	private FetchScheduleFilter(User user) {
		super(user);
		_ebean_set_fetcherComparator(FilterComparator.Text.CONTAINS);
	}
	
	/**
	 * Only the date range, bank, scheduler type, fetcher and interval count. A filter whose only
	 * settings are scheduleActive or fetcherComparator still reports empty. The empty-string
	 * checks cover values that bypass the setters, since those setters already turn "" into null.
	 */
	public final boolean isEmpty() {
		return isDateFilterEmpty() && getBank() == null && (getSchedulerTypeClassName() == null || getSchedulerTypeClassName().isEmpty()) && (getFetcher() == null || getFetcher().isEmpty()) && (getInterval() == null);
	}
	
	public boolean isScheduleActive() {
		return _ebean_get_scheduleActive();
	}
	
	public void setScheduleActive(boolean scheduleActive) {
		_ebean_set_scheduleActive(scheduleActive);
	}
	
	/**
	 * Property index 9. getExpression does not use it, so it never narrows the query.
	 */
	private boolean scheduleActive;
	
	public String getFetcher() {
		return _ebean_get_fetcher();
	}
	
	/**
	 * Turns "" into null because getFetcherExpression tests only for null and would otherwise
	 * build a match on an empty string.
	 */
	public void setFetcher(String fetcher) {
		if(fetcher == null || fetcher.length() == 0) {
			_ebean_set_fetcher(null);
		}
		else {
			_ebean_set_fetcher(fetcher);
		}
	}
	
	private String fetcher;

	public String getSchedulerTypeClassName() {
		return _ebean_get_schedulerTypeClassName();
	}
	
	/**
	 * Same normalisation as setFetcher, so getScheduleTypeClassNameExpression never compares
	 * against "".
	 */
	public void setSchedulerTypeClassName(String schedulerTypeClassName) {
		if(schedulerTypeClassName == null || schedulerTypeClassName.length() == 0) {
			_ebean_set_schedulerTypeClassName(null);
		}
		else {
			_ebean_set_schedulerTypeClassName(schedulerTypeClassName);
		}
	}
	
	private String schedulerTypeClassName;

	public Scheduler.Interval getInterval() {
		return _ebean_get_fetchInterval();
	}
	
	public void setInterval(Scheduler.Interval interval) {
		_ebean_set_fetchInterval(interval);
	}
	
	/**
	 * The field and the property string used in getIntervalExpression and _ebean_props are
	 * "fetchInterval", while the accessors say "Interval". A rename must change the field and both
	 * strings together.
	 */
	private Scheduler.Interval fetchInterval;

	public FilterComparator.Text getFetcherComparator() {
		return _ebean_get_fetcherComparator();
	}
	
	/**
	 * Maps an ordinal onto FilterComparator.Text. For example, 2 gives STARTS_WITH, while -1 or 4
	 * give null, which getFetcherExpression treats like CONTAINS. Reordering that enum changes
	 * what each stored number means.
	 */
	public void setFetcherComparator(int fetcherComparator) {
		if(fetcherComparator < 0 || fetcherComparator >= FilterComparator.Text.values().length) {
			setFetcherComparator(null);
		}
		else {
			setFetcherComparator(FilterComparator.Text.values()[fetcherComparator]);
		}
	}
	
	public void setFetcherComparator(FilterComparator.Text fetcherComparator) {
		_ebean_set_fetcherComparator(fetcherComparator);
	}

	/**
	 * Stored in column fetcher_comp rather than a column named after the field.
	 */
	@Column(name="fetcher_comp")
	private FilterComparator.Text fetcherComparator;
	
	/**
	 * All matches ignore case. STARTS_WITH and ENDS_WITH get their own operators, and every other
	 * value, including a null comparator, falls to the ilike branch. For example, fetcher "abc"
	 * with CONTAINS_NOT yields not(ilike fetcher '%abc%'). Returns null when no fetcher is set.
	 */
	private Expression getFetcherExpression() {
		Expression expr = null;
		if(getFetcher() != null) {
			if(getFetcherComparator() == FilterComparator.Text.STARTS_WITH) {
				expr = Expr.istartsWith("fetcher",getFetcher());
			}
			else if(getFetcherComparator() == FilterComparator.Text.ENDS_WITH) {
				expr = Expr.iendsWith("fetcher",getFetcher());
			}
			else {
				expr = Expr.ilike("fetcher","%"+getFetcher()+"%");
				if(getFetcherComparator() == FilterComparator.Text.CONTAINS_NOT) {
					expr = Expr.not(expr);
				}
			}
		}
		return expr;
	}
	
	/**
	 * Exact equality on the stored class name; null when unset, so getExpression skips it.
	 */
	protected Expression getScheduleTypeClassNameExpression() {
		Expression expr = null;
		if(getSchedulerTypeClassName() != null) {
			expr = Expr.eq("schedulerTypeClassName",getSchedulerTypeClassName());
		}
		return expr;
	}
	
	/**
	 * Compares the enum property fetchInterval for equality; null when no interval is chosen.
	 */
	protected Expression getIntervalExpression() {
		Expression expr = null;
		if(getInterval() != null) {
			expr = Expr.eq("fetchInterval",getInterval());
		}
		return expr;
	}

	/**
	 * The result begins as whatever getDateExpression gives for last_fetch. Each later non-null
	 * condition is joined through addFilter in the fixed order bank, interval, scheduler type,
	 * fetcher. scheduleActive never takes part.
	 */
	public Expression getExpression() {
		Expression expr = getDateExpression("last_fetch");
		Expression localExpr = getBankExpression("bank");
		if(localExpr != null) {
			expr = addFilter(expr,localExpr);
		}
		localExpr = getIntervalExpression();
		if(localExpr != null) {
			expr = addFilter(expr,localExpr);
		}
		localExpr = getScheduleTypeClassNameExpression();
		if(localExpr != null) {
			expr = addFilter(expr,localExpr);
		}
		localExpr = getFetcherExpression();
		if(localExpr != null) {
			expr = addFilter(expr,localExpr);
		}
		
		return expr;
	}
	
	/**
	 * The position of each name is the index passed to preGetter and preSetter and used in the
	 * switch cases. Entries 0 to 8 belong to inherited properties and 9 to 13 to this class.
	 */
	public static String[] _ebean_props = {"id","user","fromDate","toDate","dateComparator","orderType","orderTypeComparator","bank","bankComparator","scheduleActive","fetchInterval","schedulerTypeClassName","fetcher","fetcherComparator"};
	public String[] _ebean_getPropertyNames() {
		return _ebean_props;
	}
	public String _ebean_getPropertyName(int pos) {
		return _ebean_props[pos];
	}

	/**
	 * Used by _ebean_newInstance. Unlike the user constructor, it leaves fetcherComparator null.
	 */
	public FetchScheduleFilter() {
		super();
	}

	/**
	 * Notifies the intercept with index 9 before reading, so the read passes through Ebean's
	 * property handling. The other _ebean_get_ methods follow the same pattern with their own
	 * index.
	 */
	protected boolean _ebean_get_scheduleActive() {
		_ebean_intercept.preGetter(9);
		return scheduleActive;
	}

	/**
	 * Hands the intercept both the old value, read through the intercepting getter, and the new
	 * value before assigning, so the change can be tracked.
	 */
	protected void _ebean_set_scheduleActive(boolean v) {
		_ebean_intercept.preSetter(true, 9, _ebean_get_scheduleActive(), v);
		scheduleActive = v;
	}

	/**
	 * The getni variants read without notifying the intercept. The setni variants assign and then
	 * mark the property loaded rather than changed.
	 */
	protected boolean _ebean_getni_scheduleActive() {
		return scheduleActive;
	}

	protected void _ebean_setni_scheduleActive(boolean v) {
		scheduleActive = v;
		 _ebean_intercept.setLoadedProperty(9);
	}

	protected de.garvovio.banking.database.vo.Scheduler.Interval _ebean_get_fetchInterval() {
		_ebean_intercept.preGetter(10);
		return fetchInterval;
	}

	protected void _ebean_set_fetchInterval(de.garvovio.banking.database.vo.Scheduler.Interval v) {
		_ebean_intercept.preSetter(true, 10, _ebean_get_fetchInterval(), v);
		fetchInterval = v;
	}

	protected de.garvovio.banking.database.vo.Scheduler.Interval _ebean_getni_fetchInterval() {
		return fetchInterval;
	}

	protected void _ebean_setni_fetchInterval(de.garvovio.banking.database.vo.Scheduler.Interval v) {
		fetchInterval = v;
		 _ebean_intercept.setLoadedProperty(10);
	}

	protected String _ebean_get_schedulerTypeClassName() {
		_ebean_intercept.preGetter(11);
		return schedulerTypeClassName;
	}

	protected void _ebean_set_schedulerTypeClassName(String v) {
		_ebean_intercept.preSetter(true, 11, _ebean_get_schedulerTypeClassName(), v);
		schedulerTypeClassName = v;
	}

	protected String _ebean_getni_schedulerTypeClassName() {
		return schedulerTypeClassName;
	}

	protected void _ebean_setni_schedulerTypeClassName(String v) {
		schedulerTypeClassName = v;
		 _ebean_intercept.setLoadedProperty(11);
	}

	protected String _ebean_get_fetcher() {
		_ebean_intercept.preGetter(12);
		return fetcher;
	}

	protected void _ebean_set_fetcher(String v) {
		_ebean_intercept.preSetter(true, 12, _ebean_get_fetcher(), v);
		fetcher = v;
	}

	protected String _ebean_getni_fetcher() {
		return fetcher;
	}

	protected void _ebean_setni_fetcher(String v) {
		fetcher = v;
		 _ebean_intercept.setLoadedProperty(12);
	}

	protected de.garvovio.banking.database.vo.FilterComparator.Text _ebean_get_fetcherComparator() {
		_ebean_intercept.preGetter(13);
		return fetcherComparator;
	}

	protected void _ebean_set_fetcherComparator(de.garvovio.banking.database.vo.FilterComparator.Text v) {
		_ebean_intercept.preSetter(true, 13, _ebean_get_fetcherComparator(), v);
		fetcherComparator = v;
	}

	protected de.garvovio.banking.database.vo.FilterComparator.Text _ebean_getni_fetcherComparator() {
		return fetcherComparator;
	}

	protected void _ebean_setni_fetcherComparator(de.garvovio.banking.database.vo.FilterComparator.Text v) {
		fetcherComparator = v;
		 _ebean_intercept.setLoadedProperty(13);
	}

	/**
	 * Raw read by index. Cases 0 to 8 delegate to the inherited non-intercepting getters, and 9 to
	 * 13 read the fields directly. Any other index throws a RuntimeException.
	 */
	public Object _ebean_getField(int n) {
		switch (n) {
		case 0:
			return _ebean_getni_id();

		case 1:
			return _ebean_getni_user();

		case 2:
			return _ebean_getni_fromDate();

		case 3:
			return _ebean_getni_toDate();

		case 4:
			return _ebean_getni_dateComparator();

		case 5:
			return _ebean_getni_orderType();

		case 6:
			return _ebean_getni_orderTypeComparator();

		case 7:
			return _ebean_getni_bank();

		case 8:
			return _ebean_getni_bankComparator();

		case 9:
			return scheduleActive;

		case 10:
			return fetchInterval;

		case 11:
			return schedulerTypeClassName;

		case 12:
			return fetcher;

		case 13:
			return fetcherComparator;

		default:
			throw new RuntimeException("Invalid index "+n);
		}
	}

	/**
	 * Same index mapping as _ebean_getField, but every case goes through the intercepting getter.
	 */
	public Object _ebean_getFieldIntercept(int n) {
		switch (n) {
		case 0:
			return _ebean_get_id();

		case 1:
			return _ebean_get_user();

		case 2:
			return _ebean_get_fromDate();

		case 3:
			return _ebean_get_toDate();

		case 4:
			return _ebean_get_dateComparator();

		case 5:
			return _ebean_get_orderType();

		case 6:
			return _ebean_get_orderTypeComparator();

		case 7:
			return _ebean_get_bank();

		case 8:
			return _ebean_get_bankComparator();

		case 9:
			return _ebean_get_scheduleActive();

		case 10:
			return _ebean_get_fetchInterval();

		case 11:
			return _ebean_get_schedulerTypeClassName();

		case 12:
			return _ebean_get_fetcher();

		case 13:
			return _ebean_get_fetcherComparator();

		default:
			throw new RuntimeException("Invalid index "+n);
		}
	}

	/**
	 * Casts v to the property's type before a non-intercepting set, so a value of the wrong type
	 * throws ClassCastException. Case 9 unboxes a Boolean, so a null there throws
	 * NullPointerException.
	 */
	public void _ebean_setField(int n, Object v) {
		switch (n) {
		case 0:
			_ebean_setni_id((Integer)v);
			return;

		case 1:
			_ebean_setni_user((User)v);
			return;

		case 2:
			_ebean_setni_fromDate((Date)v);
			return;

		case 3:
			_ebean_setni_toDate((Date)v);
			return;

		case 4:
			_ebean_setni_dateComparator((FilterComparator.Date)v);
			return;

		case 5:
			_ebean_setni_orderType((String)v);
			return;

		case 6:
			_ebean_setni_orderTypeComparator((FilterComparator.Text)v);
			return;

		case 7:
			_ebean_setni_bank((BankSettings)v);
			return;

		case 8:
			_ebean_setni_bankComparator((FilterComparator.Bank)v);
			return;

		case 9:
			_ebean_setni_scheduleActive((Boolean)v);
			return;

		case 10:
			_ebean_setni_fetchInterval((Scheduler.Interval)v);
			return;

		case 11:
			_ebean_setni_schedulerTypeClassName((String)v);
			return;

		case 12:
			_ebean_setni_fetcher((String)v);
			return;

		case 13:
			_ebean_setni_fetcherComparator((FilterComparator.Text)v);
			return;

		default:
			throw new RuntimeException("Invalid index "+n);
		}
	}

	/**
	 * Same index mapping and casts as _ebean_setField, but uses the intercepting setters, so each
	 * assignment is tracked as a change.
	 */
	public void _ebean_setFieldIntercept(int n, Object v) {
		switch (n) {
		case 0:
			_ebean_set_id((Integer)v);
			return;

		case 1:
			_ebean_set_user((User)v);
			return;

		case 2:
			_ebean_set_fromDate((Date)v);
			return;

		case 3:
			_ebean_set_toDate((Date)v);
			return;

		case 4:
			_ebean_set_dateComparator((FilterComparator.Date)v);
			return;

		case 5:
			_ebean_set_orderType((String)v);
			return;

		case 6:
			_ebean_set_orderTypeComparator((FilterComparator.Text)v);
			return;

		case 7:
			_ebean_set_bank((BankSettings)v);
			return;

		case 8:
			_ebean_set_bankComparator((FilterComparator.Bank)v);
			return;

		case 9:
			_ebean_set_scheduleActive((Boolean)v);
			return;

		case 10:
			_ebean_set_fetchInterval((Scheduler.Interval)v);
			return;

		case 11:
			_ebean_set_schedulerTypeClassName((String)v);
			return;

		case 12:
			_ebean_set_fetcher((String)v);
			return;

		case 13:
			_ebean_set_fetcherComparator((FilterComparator.Text)v);
			return;

		default:
			throw new RuntimeException("Invalid index "+n);
		}
	}

	/**
	 * The class has no embedded properties, so there is nothing to mark here and
	 * _ebean_isEmbeddedNewOrDirty always answers false.
	 */
	public void _ebean_setEmbeddedLoaded() {
	}


	public boolean _ebean_isEmbeddedNewOrDirty() {
		return false;
	}
	/**
	 * Builds the instance through the no-arg constructor, so no user or default comparator is set.
	 */
	public Object _ebean_newInstance() {
		return new FetchScheduleFilter();
	}
}
