package de.dalrivex.esdk.core;

/**
 * Exception class that may be thrown whenever sb unexpected happens with the
 * ESDK.
 *
 */
public class EsdkException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Keeps the underlying failure as cause for callers to inspect.
	 */
	public EsdkException(String message, Throwable cause) {
		super(message, cause);
	}

	public EsdkException(String message) {
		super(message);
	}

}
