package de.dalrivex.esdk.core.screens;

import java.io.File;

/**
 * This interface provides methods to install and export screens from / to 
 * abas ERP.
 * 
 * 
 */

public interface ScreenHandler {

	/**
	 * Install Screens to abas ERP.
	 * 
	 * @param dbDirectory
	 *            directory of a table's screens, named after the table, with one folder per group
	 * @param testModeEnabled
	 *            if true: check the screens without storing them
	 */
	void installScreen(File dbDirectory, boolean testModeEnabled);
	
	/** Export Screens from abas ERP.
	 * @param targetDirectory Filepath for screen export files
	 * @param tableName Name of the table whose screens are exported
	 */
	void exportScreen(File targetDirectory, String tableName);
}
