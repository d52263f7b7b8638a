package de.garvovio.banking.database.vo;

import de.garvovio.banking.database.api.DB;

import io.ebean.bean.EntityBean;
import io.ebean.bean.EntityBeanIntercept;

import java.sql.Timestamp;
import java.util.Date;

import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;

/**
 * Base of the entities whose rows keep a history of versions (four-eyes
 * principle): a change creates a new row, older rows of the same business
 * entry become historic versions.
 * <p>
 * Written in the enhanced form that the Ebean agent generates, because the
 * pre-enhanced subclass PeriodicPayment calls the <code>_ebean_*</code>
 * members. The fields must stay in the order of the <code>_ebean_props</code>
 * indices.
 * </p>
 */
@MappedSuperclass
public abstract class HistoryLog implements EntityBean {

	/**
	 * The version state of a row. Stored as ordinal, so the order must not
	 * change: PENDING=0, CURRENT=1, HISTORIC=2.
	 */
	public enum Version {
		/** A new version that waits for its four-eyes confirmation. */
		PENDING,
		/** The valid version. */
		CURRENT,
		/** An outdated, discarded or deleted version. */
		HISTORIC
	}

	/** Only entries created after this date belong to the history log. */
	public static final Timestamp MIGRATION_DATE = Timestamp.valueOf("2000-01-01 00:00:00");

	/** The primary key. */
	@Id
	private Integer id;

	/** The id of the entry this version belongs to. */
	protected Integer businessId;

	/** The user who created this version. */
	@ManyToOne
	private User createdUser;

	/** The creation time of this version. */
	private Date created;

	/** The user who confirmed, discarded or deleted this version. */
	@ManyToOne
	private User confirmedUser;

	/** The time of the confirmation. */
	private Date confirmed;

	/** The version state. */
	private Version version;

	/** The user currently locking this entry. */
	@ManyToOne
	private User lockingUser;

	/** True if this version was discarded or deleted. */
	private Boolean deleted;

	/** True if this version has a change that needs a four-eyes confirmation. */
	private Boolean hasFourEyesChange;

	public HistoryLog() {
		super();
		// The intercept must exist before the setters below run, because each of them dereferences
		// it.
		this._ebean_intercept = new EntityBeanIntercept(this);
		// These defaults go through the intercepted setters, so a new row starts as a current, not
		// deleted version stamped with its creation time.
		_ebean_set_version(Version.CURRENT);
		_ebean_set_deleted(Boolean.FALSE);
		// Timestamp extends java.util.Date, so it fits the Date field and keeps the time of day.
		_ebean_set_created(new Timestamp(System.currentTimeMillis()));
	}

	/**
	 * @return the primary key
	 */
	public Integer getId() {
		return _ebean_get_id();
	}

	/**
	 * @return the id of the entry this version belongs to
	 */
	public Integer getBusinessId() {
		return _ebean_get_businessId();
	}

	/**
	 * @return the user currently locking this entry
	 */
	public User getLockingUser() {
		return _ebean_get_lockingUser();
	}

	/**
	 * Deletes this entry but keeps it in the history: it becomes a deleted
	 * historic version signed by the given user.
	 * 
	 * @param user
	 *            the user responsible for the update
	 */
	public void delete(User user) {
		// A bean that was never saved has no row to keep in the history, so nothing is changed or
		// saved.
		if (getId() == null) {
			return;
		}
		// All four fields are set before the single save so they are stored together. No delete is
		// issued, and the row stays as a historic version.
		_ebean_set_confirmedUser(user);
		_ebean_set_confirmed(new Timestamp(System.currentTimeMillis()));
		_ebean_set_version(Version.HISTORIC);
		_ebean_set_deleted(Boolean.TRUE);
		DB.save(this);
	}

	/**
	 * Confirms a version (four-eyes principle).
	 */
	public abstract void confirm(User user, Integer id, Integer businessId);

	/**
	 * Discards a version (four-eyes principle).
	 */
	public abstract void discard(User user, Integer id, Integer businessId);

	/**
	 * @return the stored row with the id of this entry, or null
	 */
	public abstract HistoryLog findOriginalEntry();

	/**
	 * @return the latest historic version of this entry, or null
	 */
	public abstract HistoryLog findHistoricEntry();

	/**
	 * The constructor always sets this. _ebean_intercept() also creates it if it is still null.
	 */
	protected EntityBeanIntercept _ebean_intercept;

	/**
	 * The position of each name is the property index passed to preGetter, preSetter and
	 * setLoadedProperty and matched by the switches below. Reordering names or fields without
	 * renumbering all of these mixes up properties. A subclass that adds properties continues from
	 * index 10.
	 */
	public static String[] _ebean_props = {"id", "businessId", "createdUser", "created", "confirmedUser", "confirmed", "version", "lockingUser", "deleted", "hasFourEyesChange"};

	public String[] _ebean_getPropertyNames() {
		return _ebean_props;
	}

	public String _ebean_getPropertyName(int pos) {
		return _ebean_props[pos];
	}

	public EntityBeanIntercept _ebean_getIntercept() {
		return _ebean_intercept;
	}

	/**
	 * Unlike _ebean_getIntercept, this creates the intercept on demand, so it never returns null.
	 */
	public EntityBeanIntercept _ebean_intercept() {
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
		_ebean_intercept.preSetter(false, 0, id, v);
		id = v;
	}

	protected Integer _ebean_getni_id() {
		return id;
	}

	protected void _ebean_setni_id(Integer v) {
		// The setni setters mark the property as loaded without recording a change, which is how
		// _ebean_setField fills a bean.
		id = v;
		_ebean_intercept.setLoadedProperty(0);
	}

	protected Integer _ebean_get_businessId() {
		_ebean_intercept.preGetter(1);
		return businessId;
	}

	/**
	 * The old value is read through the intercepted getter before the write. Writing the protected
	 * businessId field directly skips this tracking.
	 */
	protected void _ebean_set_businessId(Integer v) {
		_ebean_intercept.preSetter(true, 1, _ebean_get_businessId(), v);
		businessId = v;
	}

	protected Integer _ebean_getni_businessId() {
		return businessId;
	}

	protected void _ebean_setni_businessId(Integer v) {
		businessId = v;
		_ebean_intercept.setLoadedProperty(1);
	}

	protected User _ebean_get_createdUser() {
		_ebean_intercept.preGetter(2);
		return createdUser;
	}

	protected void _ebean_set_createdUser(User v) {
		_ebean_intercept.preSetter(true, 2, _ebean_get_createdUser(), v);
		createdUser = v;
	}

	protected User _ebean_getni_createdUser() {
		return createdUser;
	}

	protected void _ebean_setni_createdUser(User v) {
		createdUser = v;
		_ebean_intercept.setLoadedProperty(2);
	}

	protected Date _ebean_get_created() {
		_ebean_intercept.preGetter(3);
		return created;
	}

	protected void _ebean_set_created(Date v) {
		_ebean_intercept.preSetter(true, 3, _ebean_get_created(), v);
		created = v;
	}

	protected Date _ebean_getni_created() {
		return created;
	}

	protected void _ebean_setni_created(Date v) {
		created = v;
		_ebean_intercept.setLoadedProperty(3);
	}

	protected User _ebean_get_confirmedUser() {
		_ebean_intercept.preGetter(4);
		return confirmedUser;
	}

	protected void _ebean_set_confirmedUser(User v) {
		_ebean_intercept.preSetter(true, 4, _ebean_get_confirmedUser(), v);
		confirmedUser = v;
	}

	protected User _ebean_getni_confirmedUser() {
		return confirmedUser;
	}

	protected void _ebean_setni_confirmedUser(User v) {
		confirmedUser = v;
		_ebean_intercept.setLoadedProperty(4);
	}

	protected Date _ebean_get_confirmed() {
		_ebean_intercept.preGetter(5);
		return confirmed;
	}

	protected void _ebean_set_confirmed(Date v) {
		_ebean_intercept.preSetter(true, 5, _ebean_get_confirmed(), v);
		confirmed = v;
	}

	protected Date _ebean_getni_confirmed() {
		return confirmed;
	}

	protected void _ebean_setni_confirmed(Date v) {
		confirmed = v;
		_ebean_intercept.setLoadedProperty(5);
	}

	protected Version _ebean_get_version() {
		_ebean_intercept.preGetter(6);
		return version;
	}

	protected void _ebean_set_version(Version v) {
		_ebean_intercept.preSetter(true, 6, _ebean_get_version(), v);
		version = v;
	}

	protected Version _ebean_getni_version() {
		return version;
	}

	protected void _ebean_setni_version(Version v) {
		version = v;
		_ebean_intercept.setLoadedProperty(6);
	}

	protected User _ebean_get_lockingUser() {
		_ebean_intercept.preGetter(7);
		return lockingUser;
	}

	protected void _ebean_set_lockingUser(User v) {
		_ebean_intercept.preSetter(true, 7, _ebean_get_lockingUser(), v);
		lockingUser = v;
	}

	protected User _ebean_getni_lockingUser() {
		return lockingUser;
	}

	protected void _ebean_setni_lockingUser(User v) {
		lockingUser = v;
		_ebean_intercept.setLoadedProperty(7);
	}

	protected Boolean _ebean_get_deleted() {
		_ebean_intercept.preGetter(8);
		return deleted;
	}

	protected void _ebean_set_deleted(Boolean v) {
		_ebean_intercept.preSetter(true, 8, _ebean_get_deleted(), v);
		deleted = v;
	}

	protected Boolean _ebean_getni_deleted() {
		return deleted;
	}

	protected void _ebean_setni_deleted(Boolean v) {
		deleted = v;
		_ebean_intercept.setLoadedProperty(8);
	}

	protected Boolean _ebean_get_hasFourEyesChange() {
		_ebean_intercept.preGetter(9);
		return hasFourEyesChange;
	}

	protected void _ebean_set_hasFourEyesChange(Boolean v) {
		_ebean_intercept.preSetter(true, 9, _ebean_get_hasFourEyesChange(), v);
		hasFourEyesChange = v;
	}

	protected Boolean _ebean_getni_hasFourEyesChange() {
		return hasFourEyesChange;
	}

	protected void _ebean_setni_hasFourEyesChange(Boolean v) {
		hasFourEyesChange = v;
		_ebean_intercept.setLoadedProperty(9);
	}

	/**
	 * This reads the fields directly and bypasses preGetter, along with any loading it would do.
	 */
	public Object _ebean_getField(int n) {
		switch (n) {
		case 0:
			return id;
		case 1:
			return businessId;
		case 2:
			return createdUser;
		case 3:
			return created;
		case 4:
			return confirmedUser;
		case 5:
			return confirmed;
		case 6:
			return version;
		case 7:
			return lockingUser;
		case 8:
			return deleted;
		case 9:
			return hasFourEyesChange;
		default:
			throw new RuntimeException("Invalid index " + n);
		}
	}

	/**
	 * Each read passes preGetter first, through the intercepted getters.
	 */
	public Object _ebean_getFieldIntercept(int n) {
		switch (n) {
		case 0:
			return _ebean_get_id();
		case 1:
			return _ebean_get_businessId();
		case 2:
			return _ebean_get_createdUser();
		case 3:
			return _ebean_get_created();
		case 4:
			return _ebean_get_confirmedUser();
		case 5:
			return _ebean_get_confirmed();
		case 6:
			return _ebean_get_version();
		case 7:
			return _ebean_get_lockingUser();
		case 8:
			return _ebean_get_deleted();
		case 9:
			return _ebean_get_hasFourEyesChange();
		default:
			throw new RuntimeException("Invalid index " + n);
		}
	}

	/**
	 * Values are marked loaded, not changed. A value of the wrong type fails its cast, and an
	 * index outside 0 to 9 throws RuntimeException.
	 */
	public void _ebean_setField(int n, Object v) {
		switch (n) {
		case 0:
			_ebean_setni_id((Integer) v);
			return;
		case 1:
			_ebean_setni_businessId((Integer) v);
			return;
		case 2:
			_ebean_setni_createdUser((User) v);
			return;
		case 3:
			_ebean_setni_created((Date) v);
			return;
		case 4:
			_ebean_setni_confirmedUser((User) v);
			return;
		case 5:
			_ebean_setni_confirmed((Date) v);
			return;
		case 6:
			_ebean_setni_version((Version) v);
			return;
		case 7:
			_ebean_setni_lockingUser((User) v);
			return;
		case 8:
			_ebean_setni_deleted((Boolean) v);
			return;
		case 9:
			_ebean_setni_hasFourEyesChange((Boolean) v);
			return;
		default:
			throw new RuntimeException("Invalid index " + n);
		}
	}

	/**
	 * The intercepted setters pass preSetter, so each value is tracked as a change.
	 */
	public void _ebean_setFieldIntercept(int n, Object v) {
		switch (n) {
		case 0:
			_ebean_set_id((Integer) v);
			return;
		case 1:
			_ebean_set_businessId((Integer) v);
			return;
		case 2:
			_ebean_set_createdUser((User) v);
			return;
		case 3:
			_ebean_set_created((Date) v);
			return;
		case 4:
			_ebean_set_confirmedUser((User) v);
			return;
		case 5:
			_ebean_set_confirmed((Date) v);
			return;
		case 6:
			_ebean_set_version((Version) v);
			return;
		case 7:
			_ebean_set_lockingUser((User) v);
			return;
		case 8:
			_ebean_set_deleted((Boolean) v);
			return;
		case 9:
			_ebean_set_hasFourEyesChange((Boolean) v);
			return;
		default:
			throw new RuntimeException("Invalid index " + n);
		}
	}

	/**
	 * There are no embedded properties, so there is nothing to mark and nothing is ever new or
	 * dirty.
	 */
	public void _ebean_setEmbeddedLoaded() {
	}

	public boolean _ebean_isEmbeddedNewOrDirty() {
		return false;
	}
}
