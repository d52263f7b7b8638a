package de.garvovio.banking.database.vo;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

/**
 * Represents a booking of an account statement. The parts of a split booking
 * refer to their parent booking.
 */
@Entity
public class CmBooking {

	/** The id. */
	@Id
	private Integer id;

	/** The parent booking of a split booking. */
	@ManyToOne
	private CmBooking parentBooking;

	/** The account. */
	@ManyToOne
	private Account account;
}
