/* Stand-in for the ERP client API's query executor: reads database definitions from the ErpStore. */
package de.dalrivex.ceks.jedp.query;

import de.dalrivex.ceks.jedp.EDPSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QueryExecutor {

	private final EDPSession session;

	public QueryExecutor(EDPSession session) {
		this.session = session;
	}

	public EDPQueryResult execute(DatabaseQuery query) {
		List<Map<String, String>> rows = new ArrayList<>();
		Map<String, String> database = session.getStore().read("databases/" + query.getDatabase());
		if (database != null) {
			rows.add(database);
		}
		return new EDPQueryResult(rows);
	}
}
