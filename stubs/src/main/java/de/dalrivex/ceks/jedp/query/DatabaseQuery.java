/* Stand-in for the ERP client API's query for the definition of one database. */
package de.dalrivex.ceks.jedp.query;

public class DatabaseQuery {

	private String database;

	public void setDatabase(String database) {
		this.database = database;
	}

	public String getDatabase() {
		return database;
	}
}
