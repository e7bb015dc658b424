package de.dalrivex.esdk.core;

import java.io.File;
import java.io.InputStream;

/**
 * Interface to get access to common operating system commands
 * by using a RemoteExecutor
 *
 */
public interface CommandHelper {

	/**
	 * get abas client directory
	 * 
	 * @return abas client directory as String
	 */
	String getAbasClientDir();

	/**
	 * get abas home directory
	 * 
	 * @return abas home directory as String
	 */
	String getAbasHomeDir();

	/**
	 * execute Command on the abas ERP server host
	 * using a RemoteExecutor
	 * 
	 * @param command
	 *            Command to be executed
	 */
	String executeCmd(String command);

	/**
	 * copy fileContent to Server using a RemoteExecutor
	 * 
	 * @param inputStream
	 *            Stream of the file
	 * @param targetPathOnServer
	 *            Path the file should be uploaded to on the Server
	 */
	String copyCmd(final InputStream inputStream, final String targetPathOnServer);
	/**
	 * upload file to Server using a RemoteExecutor
	 * 
	 * @param fileToUpload
	 *            File to be uploaded
	 * @param targetPathOnServer
	 *            Path the file should be uploaded to on the Server
	 * @return Output
	 */
	String copyCmd(final File fileToUpload, final String targetPathOnServer);
	
	/**
	 * download file from server using a RemoteExecutor
	 * 
	 * @param sourcePathOnServer
	 *            File to be copied from the server
	 * @param targetFileOnClient 
	 *            File to be the source of information
	 * @return Output
	 */
	
	String copyCmd(final String sourcePathOnServer, final File targetFileOnClient);

}
