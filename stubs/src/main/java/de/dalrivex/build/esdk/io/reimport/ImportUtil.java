/*
 * Stand-in for the ERP build tools' data import: writes the records of XML files in the format of
 * ExportUtil into the ErpStore, through the session and so inside its transaction. A record with a
 * field "id" of its own database and group replaces that record; one without gets the next number.
 */
package de.dalrivex.build.esdk.io.reimport;

import de.dalrivex.ceks.jedp.EDPSession;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ImportUtil {

	public static void importFiles(EDPSession session, List<File> files) throws Exception {
		for (File file : files) {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
			NodeList records = root.getElementsByTagName("record");
			for (int i = 0; i < records.getLength(); i++) {
				Element record = (Element) records.item(i);
				if (record.getAttribute("database").isEmpty() || record.getAttribute("group").isEmpty()) {
					throw new IllegalArgumentException(file + ": record " + (i + 1) + " names no database and group");
				}
				Map<String, String> fields = new LinkedHashMap<>();
				int row = 0;
				for (Node child = record.getFirstChild(); child != null; child = child.getNextSibling()) {
					if ("field".equals(child.getNodeName())) {
						fields.put(((Element) child).getAttribute("name"), child.getTextContent());
					} else if ("row".equals(child.getNodeName())) {
						row++;
						NodeList rowFields = ((Element) child).getElementsByTagName("field");
						for (int j = 0; j < rowFields.getLength(); j++) {
							fields.put(row + "." + ((Element) rowFields.item(j)).getAttribute("name"), rowFields.item(j).getTextContent());
						}
					}
				}
				session.getStore().writeRecord(record.getAttribute("database"), record.getAttribute("group"), fields.get("id"), fields);
			}
		}
	}
}
