/* Stand-in for the ERP client API's session factory: sessions open the file-backed ErpStore. */
package de.dalrivex.ceks.jedp;

public class EDPFactory {

	public static EDPSession createEDPSession() {
		return new EDPSession();
	}
}
