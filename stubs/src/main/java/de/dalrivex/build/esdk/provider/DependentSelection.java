/*
 * Stand-in for the ERP build tools' export selection of dependent records: the records of
 * DB:GROUP that the root records' exported fields refer to by id; fields and table fields name
 * what is exported of each record.
 */
package de.dalrivex.build.esdk.provider;

import java.util.List;

public class DependentSelection {

	private final int database;
	private final int group;
	private final List<String> fields;
	private final List<String> tableFields;

	public DependentSelection(int database, int group, List<String> fields, List<String> tableFields) {
		this.database = database;
		this.group = group;
		this.fields = fields;
		this.tableFields = tableFields;
	}

	public int getDatabase() {
		return database;
	}

	public int getGroup() {
		return group;
	}

	public List<String> getFields() {
		return fields;
	}

	public List<String> getTableFields() {
		return tableFields;
	}
}
