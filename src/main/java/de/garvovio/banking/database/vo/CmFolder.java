package de.garvovio.banking.database.vo;

import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * Represents a folder that groups accounts in cash management.
 */
@Entity
public class CmFolder {

	/** The id. */
	@Id
	private Integer id;
}
