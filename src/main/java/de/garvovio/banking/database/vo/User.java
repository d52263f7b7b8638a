package de.garvovio.banking.database.vo;

import de.garvovio.banking.database.api.DB;

import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.ManyToMany;
import javax.persistence.Table;

/**
 * Represents an application user.
 * <p>
 * A user belongs to one or more tenants and may be an administrator. The
 * table is not called "user", because that is a reserved word in PostgreSQL,
 * Oracle and MSSQL.
 * </p>
 */
@Entity
@Table(name = "bl_user")
public class User {

	/** The id. */
	@Id
	private Integer id;

	/** The unique user name. */
	@Column(nullable = false, unique = true)
	private String name;

	/** True if the user is an administrator. */
	private boolean admin;

	/** The tenants the user belongs to. */
	@ManyToMany
	private List<Tenant> tenants;

	/**
	 * @return the id.
	 */
	public Integer getId() {
		// Null until the user has been saved.
		return id;
	}

	/**
	 * @return the tenants the user belongs to.
	 */
	public List<Tenant> getTenants() {
		// The field itself is returned, not a copy, so changes to the list change the entity's
		// tenants.
		return tenants;
	}

	/**
	 * @return true if the user is an administrator.
	 */
	public boolean isAdmin() {
		return admin;
	}

	/**
	 * Finds a user by name.
	 * 
	 * @param userName
	 *            the user name
	 * @return the user, or null if there is no user with that name
	 */
	public static User getUser(String userName) {
		// The name column is unique, so findOne sees at most one row. It yields null when no user
		// has the name.
		return DB.find(User.class).where().eq("name", userName).findOne();
	}
}
