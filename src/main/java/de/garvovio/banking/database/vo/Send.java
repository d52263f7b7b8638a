package de.garvovio.banking.database.vo;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

/**
 * Represents a transmission to a bank, possibly with a callback transmission.
 */
@Entity
public class Send {

	/** The id. */
	@Id
	private Integer id;

	/** The transmission this one is a callback of. */
	@ManyToOne
	private Send callback;
}
