/* Stand-in for the ERP metamodel's database definition: number, name, groups and vartab fields (name to type). */
package de.dalrivex.erp.metamodel.schema;

import java.util.LinkedHashMap;
import java.util.Map;

public class Database {

	private final int number;
	private final String name;
	private final Map<String, String> groups = new LinkedHashMap<>();
	private final Map<String, String> fields = new LinkedHashMap<>();

	public Database(int number, String name) {
		this.number = number;
		this.name = name;
	}

	public int getNumber() {
		return number;
	}

	public String getName() {
		return name;
	}

	public Map<String, String> getGroups() {
		return groups;
	}

	public Map<String, String> getFields() {
		return fields;
	}
}
