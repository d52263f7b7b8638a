package de.garvovio.banking.database.vo;

import io.ebean.Expr;
import io.ebean.Expression;
import io.ebean.bean.EntityBean;
import io.ebean.bean.EntityBeanIntercept;

import java.sql.Date;

import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;

/**
 * Base of the filters a user stores: a date criterion and an order type
 * criterion that are turned into an expression on another entity.
 * <p>
 * Written in the enhanced form that the Ebean agent generates, because the
 * pre-enhanced subclasses call the <code>_ebean_*</code> members. The fields
 * must stay in the order of the <code>_ebean_props</code> indices.
 * </p>
 */
@MappedSuperclass
public abstract class BaseFilterWithOrderType implements EntityBean {
	/**
	 * EntityBean is serializable, so the version id is part of the serialized form.
	 */
	private static final long serialVersionUID = 1L;

	/** The primary key. */
	@Id
	private Integer id;

	/** The user owning the filter. */
	@ManyToOne
	private User user;

	/** The date (or the start date for BETWEEN). */
	private Date fromDate;

	/** The end date for BETWEEN. */
	private Date toDate;

	/** How the date is compared. */
	private FilterComparator.Date dateComparator;

	/** The order type or file type text. */
	private String orderType;

	/** How the order type text is compared. */
	private FilterComparator.Text orderTypeComparator;

	public BaseFilterWithOrderType() {
		super();
		// Every _ebean_get and _ebean_set method uses the intercept without a null check, so it
		// must exist before any of them run.
		this._ebean_intercept = new EntityBeanIntercept(this);
	}

	public BaseFilterWithOrderType(User user) {
		// this() must come first so the intercept exists. The defaults are set through the
		// intercepting setters, so they are recorded as changes: BETWEEN for dates and CONTAINS
		// for text.
		this();
		_ebean_set_user(user);
		_ebean_set_dateComparator(FilterComparator.Date.BETWEEN);
		_ebean_set_orderTypeComparator(FilterComparator.Text.CONTAINS);
	}

	/**
	 * @return true if the filter has no criterion
	 */
	public abstract boolean isEmpty();

	/**
	 * @return the expression of all criteria, or null if there is none
	 */
	public abstract Expression getExpression();

	/**
	 * @return true if no date is set
	 */
	public boolean isDateFilterEmpty() {
		// The comparator is ignored here; a filter with only toDate set counts as not empty.
		return _ebean_get_fromDate() == null && _ebean_get_toDate() == null;
	}

	/**
	 * Builds the date criterion. The dates are whole days, so it works on date
	 * and on timestamp properties.
	 * 
	 * @param property
	 *            the date property of the filtered entity
	 * @return the expression, or null if no date is set
	 */
	protected Expression getDateExpression(String property) {
		Date from = _ebean_get_fromDate();
		Date to = _ebean_get_toDate();
		FilterComparator.Date comparator = _ebean_get_dateComparator();
		// EQUAL, GREATER and LESS use only fromDate; toDate is ignored. For day D, EQUAL matches D
		// <= x < D+1, which covers every time on D.
		if (comparator == FilterComparator.Date.EQUAL) {
			return from == null ? null : Expr.and(Expr.ge(property, from), Expr.lt(property, nextDay(from)));
		}
		if (comparator == FilterComparator.Date.GREATER) {
			// "After D" starts at D+1, so times on D itself are excluded.
			return from == null ? null : Expr.ge(property, nextDay(from));
		}
		if (comparator == FilterComparator.Date.LESS) {
			// "Before D" excludes D itself.
			return from == null ? null : Expr.lt(property, from);
		}
		// BETWEEN, and any other or null comparator: both ends are inclusive by whole day, and
		// either end may be missing, giving an open range.
		Expression expr = null;
		if (from != null) {
			expr = Expr.ge(property, from);
		}
		if (to != null) {
			expr = addFilter(expr, Expr.lt(property, nextDay(to)));
		}
		return expr;
	}

	private static Date nextDay(Date date) {
		// plusDays carries over month and year ends.
		return Date.valueOf(date.toLocalDate().plusDays(1));
	}

	/**
	 * @return both expressions combined with AND, or the second one if the
	 *         first is null
	 */
	protected Expression addFilter(Expression expr, Expression localExpr) {
		// Lets callers build an expression step by step starting from null.
		if (expr == null) {
			return localExpr;
		}
		return Expr.and(expr, localExpr);
	}

	public String getOrderType() {
		return _ebean_get_orderType();
	}

	/**
	 * Builds the order type criterion: the text is matched against the order
	 * type and the file type.
	 * 
	 * @return the expression, or null if no order type is set
	 */
	protected Expression getOrderTypeExpression(String orderTypeProperty, String fileTypeProperty) {
		// Only null skips the criterion; an empty text gives a pattern of "%%", which matches
		// every non-null value.
		if (getOrderType() == null) {
			return null;
		}
		FilterComparator.Text comparator = _ebean_get_orderTypeComparator();
		Expression orderTypeExpr = getTextExpression(orderTypeProperty, getOrderType(), comparator);
		Expression fileTypeExpr = getTextExpression(fileTypeProperty, getOrderType(), comparator);
		// CONTAINS_NOT requires that neither property contains the text, so the two are joined
		// with AND. The other comparators accept a match in either property, so they use OR.
		if (comparator == FilterComparator.Text.CONTAINS_NOT) {
			return Expr.and(orderTypeExpr, fileTypeExpr);
		}
		return Expr.or(orderTypeExpr, fileTypeExpr);
	}

	/**
	 * Builds a text criterion; CONTAINS_NOT also accepts null.
	 */
	protected static Expression getTextExpression(String property, String text, FilterComparator.Text comparator) {
		if (comparator == FilterComparator.Text.STARTS_WITH) {
			// The STARTS_WITH and ENDS_WITH matches are case-insensitive, like ilike.
			return Expr.istartsWith(property, text);
		}
		if (comparator == FilterComparator.Text.ENDS_WITH) {
			return Expr.iendsWith(property, text);
		}
		// CONTAINS, CONTAINS_NOT and a null comparator all use a case-insensitive substring match.
		Expression expr = Expr.ilike(property, "%" + text + "%");
		if (comparator == FilterComparator.Text.CONTAINS_NOT) {
			// In SQL, NOT LIKE is not true for null, so rows with a null property would be
			// dropped; the isNull branch keeps them.
			expr = Expr.or(Expr.isNull(property), Expr.not(expr));
		}
		return expr;
	}

	protected EntityBeanIntercept _ebean_intercept;

	/**
	 * Each property's position in this array is the index passed to the intercept and used in the
	 * switch methods below. It must stay in the order of the field declarations.
	 */
	public static String[] _ebean_props = {"id", "user", "fromDate", "toDate", "dateComparator", "orderType", "orderTypeComparator"};

	public String[] _ebean_getPropertyNames() {
		return _ebean_props;
	}

	public String _ebean_getPropertyName(int pos) {
		return _ebean_props[pos];
	}

	public EntityBeanIntercept _ebean_getIntercept() {
		return _ebean_intercept;
	}

	public EntityBeanIntercept _ebean_intercept() {
		// The only accessor that creates the intercept when missing; all the others assume the
		// constructor created it.
		if (_ebean_intercept == null) {
			_ebean_intercept = new EntityBeanIntercept(this);
		}
		return _ebean_intercept;
	}

	protected Integer _ebean_get_id() {
		_ebean_intercept.preGetId();
		return id;
	}

	protected void _ebean_set_id(Integer v) {
		// Index 0 is "id" in _ebean_props; the old value is read directly rather than through the
		// intercepting getter.
		_ebean_intercept.preSetter(false, 0, id, v);
		id = v;
	}

	protected Integer _ebean_getni_id() {
		return id;
	}

	protected void _ebean_setni_id(Integer v) {
		// The "ni" setters set the value and only mark the property as loaded, without recording a
		// change; _ebean_setField uses them.
		id = v;
		_ebean_intercept.setLoadedProperty(0);
	}

	protected User _ebean_get_user() {
		_ebean_intercept.preGetter(1);
		return user;
	}

	protected void _ebean_set_user(User v) {
		_ebean_intercept.preSetter(true, 1, _ebean_get_user(), v);
		user = v;
	}

	protected User _ebean_getni_user() {
		return user;
	}

	protected void _ebean_setni_user(User v) {
		user = v;
		_ebean_intercept.setLoadedProperty(1);
	}

	protected Date _ebean_get_fromDate() {
		_ebean_intercept.preGetter(2);
		return fromDate;
	}

	protected void _ebean_set_fromDate(Date v) {
		_ebean_intercept.preSetter(true, 2, _ebean_get_fromDate(), v);
		fromDate = v;
	}

	protected Date _ebean_getni_fromDate() {
		return fromDate;
	}

	protected void _ebean_setni_fromDate(Date v) {
		fromDate = v;
		_ebean_intercept.setLoadedProperty(2);
	}

	protected Date _ebean_get_toDate() {
		_ebean_intercept.preGetter(3);
		return toDate;
	}

	protected void _ebean_set_toDate(Date v) {
		_ebean_intercept.preSetter(true, 3, _ebean_get_toDate(), v);
		toDate = v;
	}

	protected Date _ebean_getni_toDate() {
		return toDate;
	}

	protected void _ebean_setni_toDate(Date v) {
		toDate = v;
		_ebean_intercept.setLoadedProperty(3);
	}

	protected FilterComparator.Date _ebean_get_dateComparator() {
		_ebean_intercept.preGetter(4);
		return dateComparator;
	}

	protected void _ebean_set_dateComparator(FilterComparator.Date v) {
		_ebean_intercept.preSetter(true, 4, _ebean_get_dateComparator(), v);
		dateComparator = v;
	}

	protected FilterComparator.Date _ebean_getni_dateComparator() {
		return dateComparator;
	}

	protected void _ebean_setni_dateComparator(FilterComparator.Date v) {
		dateComparator = v;
		_ebean_intercept.setLoadedProperty(4);
	}

	protected String _ebean_get_orderType() {
		_ebean_intercept.preGetter(5);
		return orderType;
	}

	protected void _ebean_set_orderType(String v) {
		_ebean_intercept.preSetter(true, 5, _ebean_get_orderType(), v);
		orderType = v;
	}

	protected String _ebean_getni_orderType() {
		return orderType;
	}

	protected void _ebean_setni_orderType(String v) {
		orderType = v;
		_ebean_intercept.setLoadedProperty(5);
	}

	protected FilterComparator.Text _ebean_get_orderTypeComparator() {
		_ebean_intercept.preGetter(6);
		return orderTypeComparator;
	}

	protected void _ebean_set_orderTypeComparator(FilterComparator.Text v) {
		_ebean_intercept.preSetter(true, 6, _ebean_get_orderTypeComparator(), v);
		orderTypeComparator = v;
	}

	protected FilterComparator.Text _ebean_getni_orderTypeComparator() {
		return orderTypeComparator;
	}

	protected void _ebean_setni_orderTypeComparator(FilterComparator.Text v) {
		orderTypeComparator = v;
		_ebean_intercept.setLoadedProperty(6);
	}

	/**
	 * Reads the raw fields without the intercept; _ebean_getFieldIntercept reads through the
	 * intercepting getters.
	 */
	public Object _ebean_getField(int n) {
		switch (n) {
		case 0:
			return id;
		case 1:
			return user;
		case 2:
			return fromDate;
		case 3:
			return toDate;
		case 4:
			return dateComparator;
		case 5:
			return orderType;
		case 6:
			return orderTypeComparator;
		default:
			throw new RuntimeException("Invalid index " + n);
		}
	}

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
		default:
			throw new RuntimeException("Invalid index " + n);
		}
	}

	/**
	 * The plain variant marks properties as loaded; _ebean_setFieldIntercept records them as
	 * changes.
	 */
	public void _ebean_setField(int n, Object v) {
		switch (n) {
		case 0:
			_ebean_setni_id((Integer) v);
			return;
		case 1:
			_ebean_setni_user((User) v);
			return;
		case 2:
			_ebean_setni_fromDate((Date) v);
			return;
		case 3:
			_ebean_setni_toDate((Date) v);
			return;
		case 4:
			_ebean_setni_dateComparator((FilterComparator.Date) v);
			return;
		case 5:
			_ebean_setni_orderType((String) v);
			return;
		case 6:
			_ebean_setni_orderTypeComparator((FilterComparator.Text) v);
			return;
		default:
			throw new RuntimeException("Invalid index " + n);
		}
	}

	public void _ebean_setFieldIntercept(int n, Object v) {
		switch (n) {
		case 0:
			_ebean_set_id((Integer) v);
			return;
		case 1:
			_ebean_set_user((User) v);
			return;
		case 2:
			_ebean_set_fromDate((Date) v);
			return;
		case 3:
			_ebean_set_toDate((Date) v);
			return;
		case 4:
			_ebean_set_dateComparator((FilterComparator.Date) v);
			return;
		case 5:
			_ebean_set_orderType((String) v);
			return;
		case 6:
			_ebean_set_orderTypeComparator((FilterComparator.Text) v);
			return;
		default:
			throw new RuntimeException("Invalid index " + n);
		}
	}

	/**
	 * This bean has no embedded properties, so there is nothing to mark.
	 */
	public void _ebean_setEmbeddedLoaded() {
	}

	public boolean _ebean_isEmbeddedNewOrDirty() {
		return false;
	}
}
