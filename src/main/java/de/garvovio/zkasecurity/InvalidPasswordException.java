package de.garvovio.zkasecurity;

import java.security.GeneralSecurityException;

/**
 * Wrong password
 */
public class InvalidPasswordException extends GeneralSecurityException {

    private static final long serialVersionUID = 1L;
    /**
     * This stays 0 unless setRetries is called. Nothing in this class changes it.
     */
    private int retries;

    /**
     * Constructor
     * 
     * @param e
     *            Cause
     */
    public InvalidPasswordException(Exception e) {
	super(e);
    }

    /**
     * Constructor
     * 
     * @param string
     *            Message
     */
    public InvalidPasswordException(String string) {
	super(string);
    }

    /**
     * Sets number of retries
     * 
     * @param retries
     *            Number of retries
     */
    public void setRetries(int retries) {
	this.retries = retries;
    }

    public int getRetries() {
	return retries;
    }

}
