package de.dalrivex.esdk.core.vartab;

/**
 * This interface provides methods to start a update process of required variation tables on abas ERP.
 * 
 * 
 */
public interface VarreorgHandler {

	/**
	 * Perform a Varreorg on the abas ERP server.
	 */
	void varreorg();
}
