/*
 * Stand-in for the ERP tools' vartab file access. A vartab file holds one definition per line:
 *   database NUMBER NAME
 *   group NUMBER NAME
 *   field NAME TYPE
 * Blank lines and lines starting with # are skipped.
 */
package de.dalrivex.erp.satz.dbconfig;

import de.dalrivex.erp.metamodel.schema.Database;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

public class DSLFileAccess {

	/** Reads a vartab file named by a file: URL or a path. */
	public Database load(String location) throws IOException {
		File file = new File(location.replaceFirst("^file://", ""));
		List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
		Database database = null;
		for (int i = 0; i < lines.size(); i++) {
			String[] words = lines.get(i).trim().split("\\s+", 3);
			if (words[0].isEmpty() || words[0].startsWith("#")) {
				continue;
			}
			if (words.length < 3 || (database == null) != words[0].equals("database")
					|| !words[0].matches("database|group|field")) {
				throw new IOException(file + ":" + (i + 1) + ": expected database, group or field definition: " + lines.get(i));
			}
			if (words[0].equals("database")) {
				database = new Database(Integer.parseInt(words[1]), words[2]);
			} else if (words[0].equals("group")) {
				database.getGroups().put(words[1], words[2]);
			} else {
				database.getFields().put(words[1], words[2]);
			}
		}
		if (database == null) {
			throw new IOException(file + ": no database definition");
		}
		return database;
	}

	public void save(Database database, String path) throws IOException {
		StringBuilder text = new StringBuilder("database " + database.getNumber() + " " + database.getName() + "\n");
		database.getGroups().forEach((number, name) -> text.append("group ").append(number).append(' ').append(name).append('\n'));
		database.getFields().forEach((name, type) -> text.append("field ").append(name).append(' ').append(type).append('\n'));
		Files.write(new File(path).toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
	}
}
