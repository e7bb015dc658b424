/*
 * Stand-in for the ERP server's database: a folder of plain text documents, one "field=value" line
 * per field ("\" and line breaks escaped as "\\" and "\n"), that the EDP stand-in and the stand-in
 * shell tools in stubs/erp/home/bin read and write alike. Layout:
 *   version                      the version getABASVersionNumber reports
 *   records/DB/GROUP/NR          one record; id "DB:GROUP:NR"; table rows as "ROW.field" (from 1)
 *   databases/NR                 database definition with its vartab (see VartabImport)
 *   screens/NR                   the variants of one screen, one table row each (see EDPEditor)
 *   reorg/varreorg               databases waiting for varreorg
 * The folder is the system property erp.store, by default "store" in the client directory.
 * Writes inside a transaction are held back until commitTransaction and dropped by abortTransaction.
 */
package de.dalrivex.ceks.jedp;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class ErpStore {

	private final File dir;
	private Map<String, Map<String, String>> transaction;

	public ErpStore(String clientDir) {
		dir = new File(System.getProperty("erp.store", clientDir + "/store"));
	}

	public boolean exists() {
		return new File(dir, "version").isFile();
	}

	public String version() {
		return read("version").keySet().iterator().next();
	}

	public Map<String, String> read(String path) {
		if (transaction != null && transaction.containsKey(path)) {
			return new LinkedHashMap<>(transaction.get(path));
		}
		File file = new File(dir, path);
		if (!file.isFile()) {
			return null;
		}
		Map<String, String> fields = new LinkedHashMap<>();
		try {
			for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
				int eq = line.indexOf('=');
				String key = eq < 0 ? line : line.substring(0, eq);
				fields.put(key, eq < 0 ? "" : line.substring(eq + 1).replace("\\n", "\n").replace("\\\\", "\\"));
			}
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read " + file, e);
		}
		return fields;
	}

	public void write(String path, Map<String, String> fields) {
		if (transaction != null) {
			transaction.put(path, new LinkedHashMap<>(fields));
			return;
		}
		StringBuilder text = new StringBuilder();
		fields.forEach((key, value) -> text.append(key).append('=')
				.append(value == null ? "" : value.replace("\\", "\\\\").replace("\n", "\\n")).append('\n'));
		File file = new File(dir, path);
		file.getParentFile().mkdirs();
		try {
			Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException("Cannot write " + file, e);
		}
	}

	/** Names of the documents in a folder of the store, numbers in numeric order. */
	public List<String> list(String folder) {
		TreeSet<String> names = new TreeSet<>((a, b) -> a.length() != b.length() ? a.length() - b.length() : a.compareTo(b));
		String[] files = new File(dir, folder).list();
		if (files != null) {
			names.addAll(Arrays.asList(files));
		}
		if (transaction != null) {
			for (String path : transaction.keySet()) {
				if (path.startsWith(folder + "/") && path.indexOf('/', folder.length() + 1) < 0) {
					names.add(path.substring(folder.length() + 1));
				}
			}
		}
		return new ArrayList<>(names);
	}

	/** Record documents of DB:GROUP, each with its id in the field "id". */
	public List<Map<String, String>> records(String db, String group) {
		List<Map<String, String>> records = new ArrayList<>();
		for (String nr : list("records/" + db + "/" + group)) {
			Map<String, String> record = new LinkedHashMap<>();
			record.put("id", db + ":" + group + ":" + nr);
			record.putAll(read("records/" + db + "/" + group + "/" + nr));
			records.add(record);
		}
		return records;
	}

	/** Writes a record under its id, or under the next free number when it has none; returns the id. */
	public String writeRecord(String db, String group, String id, Map<String, String> fields) {
		String prefix = db + ":" + group + ":";
		String nr;
		if (id != null && id.startsWith(prefix)) {
			nr = id.substring(prefix.length());
		} else {
			List<String> numbers = list("records/" + db + "/" + group);
			nr = String.valueOf(numbers.isEmpty() ? 1 : Integer.parseInt(numbers.get(numbers.size() - 1)) + 1);
		}
		Map<String, String> stored = new LinkedHashMap<>(fields);
		stored.remove("id");
		write("records/" + db + "/" + group + "/" + nr, stored);
		return prefix + nr;
	}

	/** Number of table rows of a document: the highest "ROW." prefix of its keys. */
	public static int rowCount(Map<String, String> fields) {
		int rows = 0;
		for (String key : fields.keySet()) {
			int dot = key.indexOf('.');
			if (dot > 0 && key.substring(0, dot).matches("\\d+")) {
				rows = Math.max(rows, Integer.parseInt(key.substring(0, dot)));
			}
		}
		return rows;
	}

	public void startTransaction() {
		transaction = new LinkedHashMap<>();
	}

	public void commitTransaction() {
		Map<String, Map<String, String>> writes = transaction;
		transaction = null;
		if (writes != null) {
			writes.forEach(this::write);
		}
	}

	public void abortTransaction() {
		transaction = null;
	}
}
