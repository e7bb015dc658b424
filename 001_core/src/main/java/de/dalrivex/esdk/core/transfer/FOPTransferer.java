package de.dalrivex.esdk.core.transfer;

import java.io.File;

/**
 * This interface provides abilities to transfer FOPFiles to abas ERP.
 * 
 * 
 */
public interface FOPTransferer {

	/**
	 * Transfer a fop file to abas ERP.
	 * @param file Fop.txt file to transfer.
	 */
	void transferFOPFile(File file);
}
