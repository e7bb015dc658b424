package de.dalrivex.esdk.core.installers.edp;

import de.dalrivex.ceks.jedp.EDPEditAction;
import de.dalrivex.ceks.jedp.EDPEditRefType;
import de.dalrivex.ceks.jedp.EDPEditor;
import de.dalrivex.ceks.jedp.EDPSession;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.gradle.api.logging.Logger;
import org.gradle.api.logging.Logging;

public class EDPScreenExporter {

	private final static Logger logger = Logging.getLogger(EDPScreenExporter.class);
	
	/**
	 * Export screens from the abas ERP database to a given directory.
	 * @param session The active EDPSession.
	 * @param targetDirectory The target folder to which the .xml files containing the screen information will be exported to.
	 * @param maskNr The screen's number. 
	 */
	public static void exportScreens(EDPSession session, File targetDirectory, String maskNr) {
		EDPEditor ed = session.createEditor();
		
		try {
			// Opens the editor in GET mode; fields set afterwards apply to this edit session.
			ed.beginEdit(EDPEditAction.GET, "65", null, EDPEditRefType.NUMSW, "10214");
			ed.setFieldVal("selmasknr", maskNr);
			ed.setFieldVal("bstart","1");
			
			int amountRows = ed.getRowCount();
			
			// Rows are numbered from 1, so the loop runs up to and including getRowCount().
			for(int i = 1; i<= amountRows ; i++){
				String stdMaske = ed.getFieldVal(i, "tstdmaske(universal)");
				logger.lifecycle("Is stdMaske? {}", stdMaske);
				// Only rows whose tstdmaske(universal) value is "0" are exported; all others are
				// skipped.
				if(stdMaske.equals("0")){
					ed.setFieldVal(i, "tladenall", "1");
					String dirName = ed.getFieldVal(i, "tverzeichnis");
					// A directory not starting with "screens" aborts the whole export, so later
					// rows write nothing.
					if(!dirName.startsWith("screens")) {
						throw new RuntimeException("Cannot export old masks!");
					}
						
					String resourcesLangValue = ed.getFText(i, "tanftexte");
					
					String mainMaskValue = ed.getFText(i, "tmaske");
					
					String menuMaskValue = ed.getFText(i, "tmenueitems");
					
					// Every exported row writes to the same three file names, so a later row
					// replaces files from an earlier one.
					writeScreenFile(targetDirectory, resourcesLangValue, EDPScreenHandler.SCREEN_RESOURCES);
					writeScreenFile(targetDirectory, mainMaskValue, EDPScreenHandler.SCREEN_MAIN);
					writeScreenFile(targetDirectory, menuMaskValue, EDPScreenHandler.SCREEN_MENU);
					}
				}
			
			
		} catch(Exception e) {
			// Failures are logged and rethrown, so callers do not carry on with missing files.
			logger.error(e.getMessage(), e);	
			throw new RuntimeException(e.getMessage(), e);
		} finally {
			// The edit only reads, so it is cancelled to release it in the session.
			if (ed.isActive()) {
				ed.endEditCancel();
			}
		}
		
	}
	
	/**
	 * Writes a Screen file from the Database into the targetDirectory with the name given
	 * @param targetDirectory Path of the directory, the screen file will be written into
	 * @param value the content of the screen file
	 * @param path the name of the screen file 
	 * @throws IOException 
	 */
	private static void writeScreenFile(File targetDirectory, String value, String path) throws IOException {
		logger.lifecycle("TargetDir: {}",targetDirectory);
		File file = new File(targetDirectory, path);
		// Null only when targetDirectory is null, because the file names contain no directory
		// part.
		File parent_directory = file.getParentFile();
		logger.lifecycle("Parent: {}", parent_directory == null ? null : parent_directory.getAbsolutePath());
		if(null!=parent_directory) {
			parent_directory.mkdirs();
		}
		file.createNewFile();
		// FileWriter truncates an existing file, so earlier content is replaced, not appended to.
		FileWriter f = new FileWriter(file);
		try {
			logger.lifecycle("Writing to file {}", file.getAbsolutePath());
			f.write(value);
			f.flush();
		}
		finally{
			// Closed in finally so the file handle is released even when the write fails.
			f.close();
		}
	}
	

}
