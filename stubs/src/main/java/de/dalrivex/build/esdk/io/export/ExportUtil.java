/*
 * Stand-in for the ERP build tools' data export: writes the selected records of the ErpStore to an
 * XML file that ImportUtil reads back:
 *   <records><record database="DB" group="GROUP"><field name="id">DB:GROUP:NR</field>...
 *   <row><field name="...">...</field></row></record></records>
 */
package de.dalrivex.build.esdk.io.export;

import de.dalrivex.build.esdk.provider.DependentSelection;
import de.dalrivex.build.esdk.provider.RootSelection;
import de.dalrivex.ceks.jedp.EDPQuery;
import de.dalrivex.ceks.jedp.EDPSession;
import de.dalrivex.ceks.jedp.ErpStore;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import scala.jdk.javaapi.CollectionConverters;

public class ExportUtil {

	public static void export(EDPSession session, File file, scala.collection.immutable.List<RootSelection> roots,
			scala.collection.immutable.List<DependentSelection> dependents) throws Exception {
		Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element records = xml.createElement("records");
		xml.appendChild(records);
		Set<String> references = new HashSet<>();
		for (RootSelection root : CollectionConverters.asJava(roots)) {
			for (Map<String, String> record : EDPQuery.select(session, String.valueOf(root.getDatabase()),
					String.valueOf(root.getGroup()), root.getCriteria())) {
				references.addAll(append(records, root, record));
			}
		}
		for (DependentSelection dependent : CollectionConverters.asJava(dependents)) {
			for (Map<String, String> record : session.getStore().records(String.valueOf(dependent.getDatabase()),
					String.valueOf(dependent.getGroup()))) {
				if (references.contains(record.get("id"))) {
					append(records, dependent, record);
				}
			}
		}
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.transform(new DOMSource(xml), new StreamResult(file));
	}

	/** Appends the selected fields of one record; returns the values written. */
	private static Set<String> append(Element records, DependentSelection selection, Map<String, String> record) {
		Set<String> values = new HashSet<>();
		Element element = records.getOwnerDocument().createElement("record");
		element.setAttribute("database", String.valueOf(selection.getDatabase()));
		element.setAttribute("group", String.valueOf(selection.getGroup()));
		records.appendChild(element);
		values.addAll(appendFields(element, selection.getFields(), record, ""));
		for (int row = 1; row <= ErpStore.rowCount(record); row++) {
			Element rowElement = records.getOwnerDocument().createElement("row");
			element.appendChild(rowElement);
			values.addAll(appendFields(rowElement, selection.getTableFields(), record, row + "."));
		}
		return values;
	}

	private static Set<String> appendFields(Element parent, List<String> names, Map<String, String> record, String prefix) {
		Set<String> values = new HashSet<>();
		for (String name : names) {
			Element field = parent.getOwnerDocument().createElement("field");
			field.setAttribute("name", name);
			String value = record.getOrDefault(prefix + name, "");
			field.setTextContent(value);
			parent.appendChild(field);
			values.add(value);
		}
		return values;
	}
}
