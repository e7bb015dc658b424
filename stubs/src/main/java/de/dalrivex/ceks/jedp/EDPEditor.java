/*
 * Stand-in for the ERP client API's editor. It knows one object, the screen infosystem (database
 * 65, NUMSW 10214), working on the screens of the ErpStore (screens/NR, one table row per screen
 * variant with tstdmaske, tprio, tverzeichnis and the free texts tanftexte, tmaske, tmenueitems).
 * Head field selmasknr picks a screen and button bstart loads its variants with their free texts;
 * the row buttons are tindivid (a standard variant gets an individual copy in the next row),
 * tladenall and tspeichtmp (texts stay loaded, or kept for this edit only, in the editor),
 * tspeichall (save all variants) and tmaskgen (mark generated, field tgeneriert, and save). What is
 * saved reaches the store when endEdit ends the edit; endEditCancel drops it. Field names may carry
 * a "(universal)" suffix.
 */
package de.dalrivex.ceks.jedp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EDPEditor {

	private final EDPSession session;
	private final Map<String, String> head = new LinkedHashMap<>();
	private List<Map<String, String>> rows = new ArrayList<>();
	private final Map<String, Map<String, String>> saved = new LinkedHashMap<>();
	private boolean active;

	EDPEditor(EDPSession session) {
		this.session = session;
	}

	public void beginEdit(EDPEditAction action, String db, String group, EDPEditRefType refType, String ref) {
		if (!"65".equals(db) || !"10214".equals(ref)) {
			throw new UnsupportedOperationException("The stand-in editor opens only the screen infosystem 65 10214, not " + db + " " + ref);
		}
		active = true;
	}

	public boolean isActive() {
		return active;
	}

	public void endEdit() {
		saved.forEach(session.getStore()::write);
		endEditCancel();
	}

	public void endEditCancel() {
		saved.clear();
		active = false;
	}

	public void setFieldVal(String field, String value) {
		head.put(field, value);
		if (field.equals("bstart")) {
			Map<String, String> screen = session.getStore().read(path());
			rows = new ArrayList<>();
			for (int row = 1; screen != null && row <= ErpStore.rowCount(screen); row++) {
				Map<String, String> variant = new LinkedHashMap<>();
				for (Map.Entry<String, String> entry : screen.entrySet()) {
					if (entry.getKey().startsWith(row + ".")) {
						variant.put(entry.getKey().substring(entry.getKey().indexOf('.') + 1), entry.getValue());
					}
				}
				rows.add(variant);
			}
		}
	}

	public int getRowCount() {
		return rows.size();
	}

	public String getFieldVal(int row, String field) {
		return rows.get(row - 1).get(plain(field));
	}

	public void setFieldVal(int row, String field, String value) {
		Map<String, String> variant = rows.get(row - 1);
		variant.put(plain(field), value);
		switch (plain(field)) {
			case "tindivid":
				Map<String, String> individual = new LinkedHashMap<>(variant);
				individual.remove("tindivid");
				individual.put("tstdmaske", "0");
				rows.add(row, individual);
				break;
			case "tspeichall":
			case "tmaskgen":
				if (field.equals("tmaskgen")) {
					variant.put("tgeneriert", "1");
				}
				Map<String, String> screen = new LinkedHashMap<>();
				for (int i = 0; i < rows.size(); i++) {
					for (Map.Entry<String, String> entry : rows.get(i).entrySet()) {
						if (!entry.getKey().matches("tindivid|tladenall|tspeichtmp|tspeichall|tmaskgen")) {
							screen.put((i + 1) + "." + entry.getKey(), entry.getValue());
						}
					}
				}
				saved.put(path(), screen);
				break;
			default:
		}
	}

	public void setFText(int row, String field, String text) {
		rows.get(row - 1).put(plain(field), text);
	}

	public String getFText(int row, String field) {
		return rows.get(row - 1).get(plain(field));
	}

	private String path() {
		return "screens/" + head.get("selmasknr");
	}

	private static String plain(String field) {
		return field.replaceAll("\\(.*\\)$", "");
	}
}
