/*
 * Stand-in for the ERP client API's record query on the ErpStore. startQuery selects the records
 * of "DB:GROUP" that meet every ";"-separated criterion: "field==value" (equal), "field=value"
 * (starts with, ignoring case), a value "." meaning the session's own record's value, braces
 * around a value quoting it; "@" options are ignored, as the store keeps only active records.
 * With inTable each table row is one result, its fields beside the head fields. As in any
 * EDPQueryResult, fields are read after getNextRecord; before it they are null.
 */
package de.dalrivex.ceks.jedp;

import de.dalrivex.ceks.jedp.query.EDPQueryResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EDPQuery extends EDPQueryResult {

	private final EDPSession session;
	private List<String> fields = new ArrayList<>();

	EDPQuery(EDPSession session) {
		super(new ArrayList<>());
		this.session = session;
	}

	public void startQuery(String dbGroup, String key, String criteria, boolean inTable, String fieldNames) {
		startQuery(dbGroup, key, criteria, inTable, fieldNames.split(","));
	}

	public void startQuery(String dbGroup, String key, String criteria, boolean inTable, String[] fieldNames) {
		String[] table = dbGroup.split(":");
		fields = Arrays.asList(fieldNames);
		rows = new ArrayList<>();
		position = -1;
		for (Map<String, String> record : select(session, table[0], table[1], criteria)) {
			int rowCount = inTable ? ErpStore.rowCount(record) : 0;
			for (int row = rowCount == 0 ? 0 : 1; row <= rowCount; row++) {
				Map<String, String> result = new LinkedHashMap<>(record);
				for (String field : record.keySet()) {
					if (row > 0 && field.startsWith(row + ".")) {
						result.put(field.substring(field.indexOf('.') + 1), record.get(field));
					}
				}
				rows.add(result);
			}
		}
	}

	/** Records of DB:GROUP meeting the criteria, see the class comment. */
	public static List<Map<String, String>> select(EDPSession session, String db, String group, String criteria) {
		List<Map<String, String>> selected = new ArrayList<>();
		for (Map<String, String> record : session.getStore().records(db, group)) {
			boolean matches = true;
			for (String criterion : (criteria == null ? "" : criteria).split(";")) {
				int eq = criterion.indexOf('=');
				if (criterion.isEmpty() || criterion.startsWith("@") || eq < 0) {
					continue;
				}
				boolean exact = criterion.startsWith("==", eq);
				String value = criterion.substring(eq + (exact ? 2 : 1)).replaceAll("^\\{(.*)}$", "$1");
				if (value.equals(".")) {
					value = session.getOperator().get(criterion.substring(0, eq));
				}
				String actual = record.get(criterion.substring(0, eq));
				matches &= actual != null && value != null
						&& (exact ? actual.equals(value) : actual.toLowerCase().startsWith(value.toLowerCase()));
			}
			if (matches) {
				selected.add(record);
			}
		}
		return selected;
	}

	public String getField(int index) {
		return getField(fields.get(index - 1));
	}
}
