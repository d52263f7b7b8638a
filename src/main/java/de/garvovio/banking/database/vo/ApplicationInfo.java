package de.garvovio.banking.database.vo;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Represents an application wide setting, stored as key and value.
 */
@Entity
@Table(name = "applicationinfo")
public class ApplicationInfo {

	/**
	 * The keys of the settings. The key is stored by its name.
	 */
	public enum PropKey {
		/** The serial number of the database layout. */
		db_layout,
		/** The proxy host. */
		PROXY_HOST,
		/** The proxy port. */
		PROXY_PORT,
		/** The proxy user. */
		PROXY_USER,
		/** The proxy password. */
		PROXY_PASSWORD
	}

	/** The name of the setting, see {@link PropKey}. */
	@Id
	private String propName;

	/** The value of the setting. */
	private String propValue;

	/**
	 * Creates a new, not yet saved setting.
	 * 
	 * @param key
	 *            the key
	 * @param value
	 *            the value
	 * @return the setting
	 */
	public static ApplicationInfo createInstance(PropKey key, String value) {
		ApplicationInfo info = new ApplicationInfo();
		// The key is stored by its constant name, so renaming a constant orphans its stored rows,
		// while reordering the constants is harmless.
		info.propName = key.name();
		info.propValue = value;
		return info;
	}

	/**
	 * @return the name of the setting.
	 */
	public String getPropName() {
		return propName;
	}

	/**
	 * @return the value of the setting.
	 */
	public String getPropValue() {
		return propValue;
	}
}
