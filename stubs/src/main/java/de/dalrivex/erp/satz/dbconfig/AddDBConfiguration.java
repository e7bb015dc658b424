/*
 * Stand-in for the ERP tools' configuration of an additional database: gives the database
 * definition in the ErpStore (databases/NUMBER, isadditional=1) its name and groups.
 */
package de.dalrivex.erp.satz.dbconfig;

import de.dalrivex.ceks.jedp.EDPSession;
import de.dalrivex.erp.metamodel.schema.Database;

import java.util.LinkedHashMap;
import java.util.Map;

public class AddDBConfiguration {

	public void configureAddDB(EDPSession session, AddDBProperties properties) {
		String path = "databases/" + properties.number;
		Map<String, String> database = session.getStore().read(path);
		if (database == null || !"1".equals(database.get("isadditional"))) {
			throw new IllegalArgumentException("Database " + properties.number + " is not an additional database");
		}
		database.put("name", properties.name);
		properties.groups.forEach((number, name) -> database.put("group." + number, name));
		session.getStore().write(path, database);
	}

	public static class AddDBProperties {

		private final int number;
		private final String name;
		private final Map<String, String> groups;

		private AddDBProperties(int number, String name, Map<String, String> groups) {
			this.number = number;
			this.name = name;
			this.groups = new LinkedHashMap<>(groups);
		}

		public static AddDBProperties fromDatabase(Database database) {
			return new AddDBProperties(database.getNumber(), database.getName(), database.getGroups());
		}
	}
}
