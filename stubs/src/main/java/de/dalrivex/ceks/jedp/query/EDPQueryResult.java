/*
 * Stand-in for the ERP client API's query result: a list of result rows walked with
 * getNextRecord, which starts before the first row.
 */
package de.dalrivex.ceks.jedp.query;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EDPQueryResult {

	protected List<Map<String, String>> rows = new ArrayList<>();
	protected int position = -1;

	public EDPQueryResult(List<Map<String, String>> rows) {
		this.rows = rows;
	}

	public boolean getNextRecord() {
		if (position < rows.size()) {
			position++;
		}
		return position < rows.size();
	}

	public String getField(String name) {
		return position >= 0 && position < rows.size() ? rows.get(position).get(name) : null;
	}
}
