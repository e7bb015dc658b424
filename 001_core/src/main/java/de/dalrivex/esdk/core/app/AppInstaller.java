package de.dalrivex.esdk.core.app;

import java.io.File;

/**
 * This interface provides methods to install Apps to the 
 * abas ERP server.
 * 
 * 
 */
public interface AppInstaller {

	/**
	 * Install an app to abas ERP.
	 * 
	 * @param jarFile
	 *            The jar file containing the app.
	 */
	void install(File jarFile);
}
