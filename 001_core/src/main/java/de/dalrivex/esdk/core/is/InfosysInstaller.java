package de.dalrivex.esdk.core.is;

import java.io.File;

/**
 * This interface provides methods to install Infosys Objects to abas ERP.
 * 
 * 
 */
public interface InfosysInstaller {

	/**
	 * Install Infosys Objects to abas ERP.
	 * 
	 * @param command
	 *            An InfosysInstallCommand object.
	 * @param testModeEnabled
	 *            If true: Only log the install command instead of running it
	 */
	void installIS(InfosysInstallCommand command, boolean testModeEnabled);
	
	/**
	 * Deploy a folder containing different Infosys objects to abas ERP.
	 * @param sourceFolder The folder containing the Infosys objects that should be installed.
	 */
	void deployIS(File sourceFolder);
}
