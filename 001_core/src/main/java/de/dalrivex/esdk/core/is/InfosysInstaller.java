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
	 * @param clean
	 *            If true: Use "infosys compile all" instead of
	 *            "infosys compile installed"
	 */
	void installIS(InfosysInstallCommand command, boolean clean);
	
	/**
	 * Deploy a jar containing different Infosys objects to abas ERP.
	 * @param jarfilePath The path to the jar containing the Infosys objects that should be installed.
	 */
	void deployIS(File jarfilePath);
}
