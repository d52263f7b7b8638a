package de.garvovio.banking.database.vo;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * Represents an entry of the SCL directory (the SEPA clearer directory of the
 * Bundesbank), keyed by the BIC.
 */
@Entity
public class SclDirectory {

	/** The BIC. */
	@Id
	@Column(length = 11)
	private String bic;
}
