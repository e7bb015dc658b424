/*
 * Stand-in for the ERP tools' vartab import: adds the fields of a definition to the database's
 * vartab in the ErpStore (field.NAME=TYPE, app.NAME=APPID, vendor.NAME=VENDORID) and puts the
 * database on the list that the stand-in varreorg works off (reorg/varreorg). A field of another
 * app is refused.
 */
package de.dalrivex.erp.satz.dbconfig;

import de.dalrivex.ceks.jedp.EDPSession;
import de.dalrivex.ceks.jedp.InvalidQueryException;
import de.dalrivex.erp.metamodel.schema.Database;

import java.util.LinkedHashMap;
import java.util.Map;

public class VartabImport {

	public void importDatabase(EDPSession session, Database definition, String vendorId, String appId) throws InvalidQueryException {
		String path = "databases/" + definition.getNumber();
		Map<String, String> database = session.getStore().read(path);
		if (database == null) {
			throw new InvalidQueryException("Invalid database: Could not find " + definition.getNumber());
		}
		for (String name : definition.getFields().keySet()) {
			if (database.containsKey("app." + name) && !database.get("app." + name).equals(appId)) {
				throw new InvalidQueryException("Field " + name + " belongs to app " + database.get("app." + name));
			}
		}
		definition.getFields().forEach((name, type) -> {
			database.put("field." + name, type);
			database.put("app." + name, appId);
			database.put("vendor." + name, vendorId);
		});
		session.getStore().write(path, database);
		Map<String, String> pending = session.getStore().read("reorg/varreorg");
		pending = pending == null ? new LinkedHashMap<>() : pending;
		pending.put(String.valueOf(definition.getNumber()), "");
		session.getStore().write("reorg/varreorg", pending);
	}
}
