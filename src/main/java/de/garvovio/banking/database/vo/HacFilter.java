/*
 * Stores one filter per user in the entity's default table and builds an Ebean expression over the
 * hacTime date, order type and order number. getFilter returns the stored row or a new unsaved
 * one, and deleteByUser removes it. The columns action, customerId, bankUserId and reason are
 * persisted at indexes 9 to 12 of _ebean_props but take no part in isEmpty or getExpression. The
 * class declares no public accessors for them, so they are reached only through the protected and
 * index-based methods.
 */
package de.garvovio.banking.database.vo;

import de.garvovio.banking.database.api.DB;

import io.ebean.Expression;
import io.ebean.bean.EntityBean;

import java.sql.Date;

import javax.persistence.Column;
import javax.persistence.Entity;

@Entity
public class HacFilter extends BaseFilterWithOrderTypeOrderNumber implements EntityBean {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Same pattern as the schedule filter: at most one row per user is expected. A new filter is
	 * returned without being saved.
	 */
	public static HacFilter getFilter(User user) {
		HacFilter filter = DB.find(HacFilter.class).where().eq("user",user).findOne();
		if(filter == null) {
			return new HacFilter(user);
		}
		return filter;
	}
	
	/**
	 * Returns 1 when the user's single row was found and deleted, otherwise 0.
	 */
	public static int deleteByUser(User user) {
		HacFilter filter = DB.find(HacFilter.class).where().eq("user",user).findOne();
		if(filter != null) {
			DB.delete(filter);
			return 1;
		}
		return 0;
	}

	private HacFilter(User user) {
		super(user);
	}
	
	/**
	 * Only the inherited date range, order type and order number count, so values in the four
	 * extra columns leave the filter empty.
	 */
	public final boolean isEmpty() {
		return isDateFilterEmpty() && getOrderType() == null && getOrderNumber() == null;
	}
		
	/**
	 * Starts from the date expression on hacTime and appends the order-type condition, built from
	 * the property names "orderType" and "fileType", then the order-number condition. Each is
	 * added only when non-null.
	 */
	public Expression getExpression() {
		Expression expr = getDateExpression("hacTime");
		Expression localExpr = getOrderTypeExpression("orderType","fileType");
		if(localExpr != null) {
			expr = addFilter(expr,localExpr);
		}
		localExpr = getOrderNumberExpression("orderNumber");
		if(localExpr != null) {
			expr = addFilter(expr,localExpr);
		}
		return expr;
	}

	/**
	 * Mapped to column axn.
	 */
	@Column(name="axn")
	private Integer action;
	
	/**
	 * customerId and bankUserId are each limited to 35 characters.
	 */
	@Column(length=35)
	private String customerId;
	
	@Column(length=35)
	private String bankUserId;
	
	/**
	 * Limited to 4 characters.
	 */
	@Column(length=4)
	private String reason;
	
	/**
	 * Entries 0 to 8 belong to inherited properties and 9 to 12 to the four fields below. The
	 * indexes in the accessors and switch cases must match these positions.
	 */
	public static String[] _ebean_props = {"id","user","fromDate","toDate","dateComparator","orderType","orderTypeComparator","orderNumber","orderNumberComparator","action","customerId","bankUserId","reason"};
	public String[] _ebean_getPropertyNames() {
		return _ebean_props;
	}
	public String _ebean_getPropertyName(int pos) {
		return _ebean_props[pos];
	}

	public HacFilter() {
		super();
	}

	/**
	 * Notifies the intercept with index 9 before reading. The other intercepting getters and
	 * setters below use 10 to 12 in the same way.
	 */
	protected Integer _ebean_get_action() {
		_ebean_intercept.preGetter(9);
		return action;
	}

	protected void _ebean_set_action(Integer v) {
		_ebean_intercept.preSetter(true, 9, _ebean_get_action(), v);
		action = v;
	}

	protected Integer _ebean_getni_action() {
		return action;
	}

	protected void _ebean_setni_action(Integer v) {
		action = v;
		 _ebean_intercept.setLoadedProperty(9);
	}

	protected String _ebean_get_customerId() {
		_ebean_intercept.preGetter(10);
		return customerId;
	}

	protected void _ebean_set_customerId(String v) {
		_ebean_intercept.preSetter(true, 10, _ebean_get_customerId(), v);
		customerId = v;
	}

	protected String _ebean_getni_customerId() {
		return customerId;
	}

	protected void _ebean_setni_customerId(String v) {
		customerId = v;
		 _ebean_intercept.setLoadedProperty(10);
	}

	protected String _ebean_get_bankUserId() {
		_ebean_intercept.preGetter(11);
		return bankUserId;
	}

	protected void _ebean_set_bankUserId(String v) {
		_ebean_intercept.preSetter(true, 11, _ebean_get_bankUserId(), v);
		bankUserId = v;
	}

	protected String _ebean_getni_bankUserId() {
		return bankUserId;
	}

	protected void _ebean_setni_bankUserId(String v) {
		bankUserId = v;
		 _ebean_intercept.setLoadedProperty(11);
	}

	protected String _ebean_get_reason() {
		_ebean_intercept.preGetter(12);
		return reason;
	}

	protected void _ebean_set_reason(String v) {
		_ebean_intercept.preSetter(true, 12, _ebean_get_reason(), v);
		reason = v;
	}

	protected String _ebean_getni_reason() {
		return reason;
	}

	protected void _ebean_setni_reason(String v) {
		reason = v;
		 _ebean_intercept.setLoadedProperty(12);
	}

	/**
	 * Cases 0 to 8 use the inherited non-intercepting getters, and 9 to 12 return the fields
	 * directly. Unknown indexes throw a RuntimeException.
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
			return _ebean_getni_orderNumber();

		case 8:
			return _ebean_getni_orderNumberComparator();

		case 9:
			return action;

		case 10:
			return customerId;

		case 11:
			return bankUserId;

		case 12:
			return reason;

		default:
			throw new RuntimeException("Invalid index "+n);
		}
	}

	/**
	 * Same mapping as _ebean_getField, but through the intercepting getters.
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
			return _ebean_get_orderNumber();

		case 8:
			return _ebean_get_orderNumberComparator();

		case 9:
			return _ebean_get_action();

		case 10:
			return _ebean_get_customerId();

		case 11:
			return _ebean_get_bankUserId();

		case 12:
			return _ebean_get_reason();

		default:
			throw new RuntimeException("Invalid index "+n);
		}
	}

	/**
	 * Casts v to each property's declared type. Index 9 casts to Integer, so null is accepted
	 * there.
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
			_ebean_setni_orderNumber((String)v);
			return;

		case 8:
			_ebean_setni_orderNumberComparator((FilterComparator.Text)v);
			return;

		case 9:
			_ebean_setni_action((Integer)v);
			return;

		case 10:
			_ebean_setni_customerId((String)v);
			return;

		case 11:
			_ebean_setni_bankUserId((String)v);
			return;

		case 12:
			_ebean_setni_reason((String)v);
			return;

		default:
			throw new RuntimeException("Invalid index "+n);
		}
	}

	/**
	 * Same casts as _ebean_setField, but through the tracked setters.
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
			_ebean_set_orderNumber((String)v);
			return;

		case 8:
			_ebean_set_orderNumberComparator((FilterComparator.Text)v);
			return;

		case 9:
			_ebean_set_action((Integer)v);
			return;

		case 10:
			_ebean_set_customerId((String)v);
			return;

		case 11:
			_ebean_set_bankUserId((String)v);
			return;

		case 12:
			_ebean_set_reason((String)v);
			return;

		default:
			throw new RuntimeException("Invalid index "+n);
		}
	}

	public void _ebean_setEmbeddedLoaded() {
	}


	public boolean _ebean_isEmbeddedNewOrDirty() {
		return false;
	}
	/**
	 * Creates the instance through the no-arg constructor, so no user is set.
	 */
	public Object _ebean_newInstance() {
		return new HacFilter();
	}
}
