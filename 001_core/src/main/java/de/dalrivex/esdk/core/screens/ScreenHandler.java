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
	 * @param zipFile
	 *            filepath of Screen zipfile
	 * @param uninstall
	 *            if true: uninstall existing screens first
	 */
	void installScreen(File zipFile, boolean uninstall);
	
	/** Export Screens from abas ERP.
	 * @param targetDirectory Filepath for screen export files
	 * @param maskNr Number of screen to be exported
	 */
	void exportScreen(File targetDirectory, String maskNr);
}
