/* Stand-in for the ERP client API's reference types; NUMSW names an object by number or search word. */
package de.dalrivex.ceks.jedp;

public enum EDPEditRefType {
	NUMSW
}
