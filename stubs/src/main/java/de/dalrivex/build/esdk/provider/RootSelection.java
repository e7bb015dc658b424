/* Stand-in for the ERP build tools' export selection: the records of DB:GROUP meeting a criteria string. */
package de.dalrivex.build.esdk.provider;

import java.util.List;

public class RootSelection extends DependentSelection {

	private final String criteria;

	public RootSelection(int database, int group, List<String> fields, List<String> tableFields, String criteria) {
		super(database, group, fields, tableFields);
		this.criteria = criteria;
	}

	public String getCriteria() {
		return criteria;
	}
}
