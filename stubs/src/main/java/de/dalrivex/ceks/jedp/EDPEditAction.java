/* Stand-in for the ERP client API's edit actions; GET opens an object as it is stored. */
package de.dalrivex.ceks.jedp;

public enum EDPEditAction {
	GET
}
