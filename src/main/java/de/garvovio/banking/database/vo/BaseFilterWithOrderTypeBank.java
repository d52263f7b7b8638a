/*
 * Adds a bank criterion and its comparator to the date and order type criteria of the superclass,
 * and publishes the table of all nine Ebean property names. The two new fields are read and
 * written through _ebean_get_/_ebean_set_ pairs, which report index 7 or 8 to the inherited
 * _ebean_intercept for lazy loading and change tracking. The _ebean_getni_/_ebean_setni_ pairs
 * skip that reporting. The index-dispatch methods send 0 to 6 to the superclass and 7 and 8 here,
 * so each position must match its name in _ebean_props.
 */
package de.garvovio.banking.database.vo;

import io.ebean.Expr;
import io.ebean.Expression;
import io.ebean.bean.EntityBean;

import java.sql.Date;

import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;

/**
 * Base of the filters with a date, an order type and a bank criterion.
 * <p>
 * Written in the enhanced form that the Ebean agent generates, because the
 * pre-enhanced subclass FetchScheduleFilter calls the <code>_ebean_*</code> members. The fields
 * must stay in the order of the <code>_ebean_props</code> indices.
 * </p>
 */
@MappedSuperclass
public abstract class BaseFilterWithOrderTypeBank extends BaseFilterWithOrderType implements EntityBean {
	private static final long serialVersionUID = 1L;

	/** The bank. */
	@ManyToOne
	private BankSettings bank;

	/** How the bank is compared. */
	private FilterComparator.Bank bankComparator;

	public BaseFilterWithOrderTypeBank() {
		super();
	}

	public BaseFilterWithOrderTypeBank(User user) {
		super(user);
		// Sets the comparator through the intercepting setter, so the intercept records EQUAL as a
		// change of property 8 rather than as a loaded value; the no-argument constructor leaves
		// it null.
		_ebean_set_bankComparator(FilterComparator.Bank.EQUAL);
	}

	public BankSettings getBank() {
		return _ebean_get_bank();
	}

	/**
	 * @param property
	 *            the bank property of the filtered entity
	 * @return the bank criterion, or null if no bank is set
	 */
	protected Expression getBankExpression(String property) {
		// A missing bank yields null instead of an expression, so callers can leave the bank out
		// of the query; otherwise rows match only if the given property equals this bank.
		if (getBank() == null) {
			return null;
		}
		return Expr.eq(property, getBank());
	}

	/**
	 * Position in this array is the property index passed to the intercept: 0 to 6 are the
	 * superclass properties, 7 is bank and 8 is bankComparator.
	 */
	public static String[] _ebean_props = {"id", "user", "fromDate", "toDate", "dateComparator", "orderType", "orderTypeComparator", "bank", "bankComparator"};

	public String[] _ebean_getPropertyNames() {
		return _ebean_props;
	}

	public String _ebean_getPropertyName(int pos) {
		return _ebean_props[pos];
	}

	protected BankSettings _ebean_get_bank() {
		// Tells the intercept that property 7 is read, so it can load it first on a partly loaded
		// bean.
		_ebean_intercept.preGetter(7);
		return bank;
	}

	protected void _ebean_set_bank(BankSettings v) {
		// The old value is read through the intercepting getter, so it is loaded before the
		// intercept compares it with v.
		_ebean_intercept.preSetter(true, 7, _ebean_get_bank(), v);
		bank = v;
	}

	protected BankSettings _ebean_getni_bank() {
		return bank;
	}

	/**
	 * Writes without change tracking and only marks property 7 as loaded, which is how
	 * _ebean_setField fills the bean.
	 */
	protected void _ebean_setni_bank(BankSettings v) {
		bank = v;
		_ebean_intercept.setLoadedProperty(7);
	}

	protected FilterComparator.Bank _ebean_get_bankComparator() {
		_ebean_intercept.preGetter(8);
		return bankComparator;
	}

	protected void _ebean_set_bankComparator(FilterComparator.Bank v) {
		_ebean_intercept.preSetter(true, 8, _ebean_get_bankComparator(), v);
		bankComparator = v;
	}

	protected FilterComparator.Bank _ebean_getni_bankComparator() {
		return bankComparator;
	}

	protected void _ebean_setni_bankComparator(FilterComparator.Bank v) {
		bankComparator = v;
		_ebean_intercept.setLoadedProperty(8);
	}

	/**
	 * Returns raw values without triggering loads: 7 and 8 read the fields directly, 0 to 6 use
	 * the superclass non-intercepting getters, and any other index throws a RuntimeException.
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
			return bank;
		case 8:
			return bankComparator;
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
			return _ebean_get_bank();
		case 8:
			return _ebean_get_bankComparator();
		default:
			throw new RuntimeException("Invalid index " + n);
		}
	}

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
			_ebean_setni_bank((BankSettings) v);
			return;
		case 8:
			_ebean_setni_bankComparator((FilterComparator.Bank) v);
			return;
		default:
			throw new RuntimeException("Invalid index " + n);
		}
	}

	/**
	 * Same dispatch as _ebean_setField, but each write goes through preSetter, so it counts as a
	 * change.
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
			_ebean_set_bank((BankSettings) v);
			return;
		case 8:
			_ebean_set_bankComparator((FilterComparator.Bank) v);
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
