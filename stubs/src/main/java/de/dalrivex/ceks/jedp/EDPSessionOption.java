/* Stand-in for the ERP client API's session options: reference mode and free text mode. */
package de.dalrivex.ceks.jedp;

public enum EDPSessionOption {
	VERWMODE, FTMODE
}
