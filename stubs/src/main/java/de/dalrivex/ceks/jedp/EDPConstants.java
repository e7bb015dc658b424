/* Stand-in for the ERP client API's constants: field names of database query results. */
package de.dalrivex.ceks.jedp;

public class EDPConstants {

	public static final String DATABASE_ISADDITIONAL = "isadditional";
}
