/* Stand-in for the ERP client API's exception for a query that can't run. */
package de.dalrivex.ceks.jedp;

public class InvalidQueryException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidQueryException(String message) {
		super(message);
	}
}
