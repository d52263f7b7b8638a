package de.garvovio.banking.database.vo;

import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * Represents an installed license, keyed by its license key.
 */
@Entity
public class License {

	/** The license key. */
	@Id
	private String licenseKey;
}
