/*
 * Stand-in for the ERP tools' vartab export: reads the definition of a database, named by name or
 * number, from the ErpStore with the fields that the given app added.
 */
package de.dalrivex.erp.satz.dbconfig;

import de.dalrivex.ceks.jedp.EDPSession;
import de.dalrivex.ceks.jedp.InvalidQueryException;
import de.dalrivex.erp.metamodel.schema.Database;

import java.util.Map;

public class VartabExport {

	public Database loadDatabaseConfigurationFromVartab(EDPSession session, String appId, String tableName)
			throws InvalidQueryException {
		for (String number : session.getStore().list("databases")) {
			Map<String, String> stored = session.getStore().read("databases/" + number);
			if (tableName.equals(stored.get("name")) || tableName.equals(number)) {
				Database database = new Database(Integer.parseInt(number), stored.get("name"));
				stored.forEach((key, value) -> {
					if (key.startsWith("group.")) {
						database.getGroups().put(key.substring(6), value);
					} else if (key.startsWith("field.") && appId.equals(stored.get("app." + key.substring(6)))) {
						database.getFields().put(key.substring(6), value);
					}
				});
				return database;
			}
		}
		throw new InvalidQueryException("Invalid database: Could not find " + tableName);
	}
}
