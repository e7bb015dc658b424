package de.dalrivex.esdk.core.ajo;

import de.dalrivex.esdk.core.is.InfosysInstallCommand;

import java.util.List;

/**
 * This interface provides a method to install Java Objects to abas ERP.
 * 
 * 
 */
public interface AJOInstaller {

	/**
	 * Install Java Objects to abas ERP
	 * 
	 * @param installCommands
	 *            A list of InfosysInstallCommand objects.
	 * @param enums
	 *            If true: Also update the Java Objects of the enums
	 */
	void installAJO(List<InfosysInstallCommand> installCommands, boolean enums);
}
