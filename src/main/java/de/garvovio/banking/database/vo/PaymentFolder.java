package de.garvovio.banking.database.vo;

import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * Represents a folder for open and periodic payments.
 */
@Entity
public class PaymentFolder {

	/**
	 * Stands for "payments without a folder" in queries. It has no id and is
	 * never saved.
	 */
	public static final PaymentFolder NULL_FOLDER = new PaymentFolder();

	/** The id. */
	@Id
	private Integer id;

	/**
	 * @return the id, null for {@link #NULL_FOLDER}.
	 */
	public Integer getId() {
		// Null means NULL_FOLDER or a folder that has not been saved yet.
		return id;
	}
}
