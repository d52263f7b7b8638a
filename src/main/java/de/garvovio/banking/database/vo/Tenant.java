package de.garvovio.banking.database.vo;

import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * Represents a tenant (client), which owns banks and payment recipients.
 */
@Entity
public class Tenant {

	/** The id. */
	@Id
	private Integer id;
}
