/* Stand-in for the ERP client API's exception when a session can't begin. */
package de.dalrivex.ceks.jedp;

public class CantBeginSessionException extends Exception {

	private static final long serialVersionUID = 1L;

	public CantBeginSessionException(String message) {
		super(message);
	}
}
