/*
 * Adds an order number text and its text comparator to the date and order type criteria of the
 * superclass, and publishes the table of all nine Ebean property names. The order number becomes a
 * query criterion by handing the text and the comparator to the superclass's getTextExpression.
 * The two new fields are read and written through _ebean_get_/_ebean_set_ pairs, which report
 * index 7 or 8 to the inherited _ebean_intercept, and through _ebean_getni_/_ebean_setni_ pairs,
 * which bypass it. The index-dispatch methods send 0 to 6 to the superclass and 7 and 8 here.
 */
package de.garvovio.banking.database.vo;

import io.ebean.Expression;
import io.ebean.bean.EntityBean;

import java.sql.Date;

import javax.persistence.MappedSuperclass;

/**
 * Base of the filters with a date, an order type and an order number criterion.
 * <p>
 * Written in the enhanced form that the Ebean agent generates, because the
 * pre-enhanced subclass HacFilter calls the <code>_ebean_*</code> members. The fields
 * must stay in the order of the <code>_ebean_props</code> indices.
 * </p>
 */
@MappedSuperclass
public abstract class BaseFilterWithOrderTypeOrderNumber extends BaseFilterWithOrderType implements EntityBean {
	private static final long serialVersionUID = 1L;

	/** The order number text. */
	private String orderNumber;

	/** How the order number text is compared. */
	private FilterComparator.Text orderNumberComparator;

	/**
	 * Leaves both new fields null, so a filter built this way has no default comparator.
	 */
	public BaseFilterWithOrderTypeOrderNumber() {
		super();
	}

	public BaseFilterWithOrderTypeOrderNumber(User user) {
		super(user);
		// Defaults the comparator to CONTAINS through the intercepting setter, so the intercept
		// treats it as a change to property 8.
		_ebean_set_orderNumberComparator(FilterComparator.Text.CONTAINS);
	}

	public String getOrderNumber() {
		return _ebean_get_orderNumber();
	}

	/**
	 * @param property
	 *            the order number property of the filtered entity
	 * @return the order number criterion, or null if no order number is set
	 */
	protected Expression getOrderNumberExpression(String property) {
		// A null order number yields null whatever the comparator, so callers can skip the
		// criterion; an empty string is not null and still reaches getTextExpression.
		if (getOrderNumber() == null) {
			return null;
		}
		// The comparator is read through the intercepting getter, so a partly loaded bean loads it
		// before it is used.
		return getTextExpression(property, getOrderNumber(), _ebean_get_orderNumberComparator());
	}

	/**
	 * Array position is the intercept's property index: orderNumber must stay at 7 and
	 * orderNumberComparator at 8, after the seven superclass properties.
	 */
	public static String[] _ebean_props = {"id", "user", "fromDate", "toDate", "dateComparator", "orderType", "orderTypeComparator", "orderNumber", "orderNumberComparator"};

	public String[] _ebean_getPropertyNames() {
		return _ebean_props;
	}

	public String _ebean_getPropertyName(int pos) {
		return _ebean_props[pos];
	}

	protected String _ebean_get_orderNumber() {
		_ebean_intercept.preGetter(7);
		return orderNumber;
	}

	protected void _ebean_set_orderNumber(String v) {
		// preSetter receives the old value through the intercepting getter, so that value is
		// loaded before it is compared with v.
		_ebean_intercept.preSetter(true, 7, _ebean_get_orderNumber(), v);
		orderNumber = v;
	}

	protected String _ebean_getni_orderNumber() {
		return orderNumber;
	}

	/**
	 * Stores without change tracking and only marks property 7 as loaded, which is how
	 * _ebean_setField fills the bean.
	 */
	protected void _ebean_setni_orderNumber(String v) {
		orderNumber = v;
		_ebean_intercept.setLoadedProperty(7);
	}

	protected FilterComparator.Text _ebean_get_orderNumberComparator() {
		_ebean_intercept.preGetter(8);
		return orderNumberComparator;
	}

	protected void _ebean_set_orderNumberComparator(FilterComparator.Text v) {
		_ebean_intercept.preSetter(true, 8, _ebean_get_orderNumberComparator(), v);
		orderNumberComparator = v;
	}

	protected FilterComparator.Text _ebean_getni_orderNumberComparator() {
		return orderNumberComparator;
	}

	protected void _ebean_setni_orderNumberComparator(FilterComparator.Text v) {
		orderNumberComparator = v;
		_ebean_intercept.setLoadedProperty(8);
	}

	/**
	 * Reads raw values without triggering loads; 7 and 8 read the fields directly, and any index
	 * outside 0 to 8 throws a RuntimeException.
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
			return orderNumber;
		case 8:
			return orderNumberComparator;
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
		case 7:
			return _ebean_get_orderNumber();
		case 8:
			return _ebean_get_orderNumberComparator();
		default:
			throw new RuntimeException("Invalid index " + n);
		}
	}

	/**
	 * Each cast fails with ClassCastException if v has the wrong type, for example an Integer
	 * passed for index 7.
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
		case 7:
			_ebean_setni_orderNumber((String) v);
			return;
		case 8:
			_ebean_setni_orderNumberComparator((FilterComparator.Text) v);
			return;
		default:
			throw new RuntimeException("Invalid index " + n);
		}
	}

	/**
	 * Unlike _ebean_setField, each write here goes through preSetter and counts as a change.
	 */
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
		case 7:
			_ebean_set_orderNumber((String) v);
			return;
		case 8:
			_ebean_set_orderNumberComparator((FilterComparator.Text) v);
			return;
		default:
			throw new RuntimeException("Invalid index " + n);
		}
	}

	public void _ebean_setEmbeddedLoaded() {
	}

	public boolean _ebean_isEmbeddedNewOrDirty() {
		return false;
	}
}
