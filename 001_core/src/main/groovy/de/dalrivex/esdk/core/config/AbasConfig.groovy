/*
 * Holds client settings (home directory, client directory, client id) and the host, port, user and
 * password of an EDP connection; the EDP importer and exporter hand it to
 * EDPSessionHelper.beginEDPSession.
 */
package de.dalrivex.esdk.core.config

class AbasConfig {
	// client specific attributes:
	private String homeDir
	private String clientDir
	private String clientId
	
	//attributes used for EDP connection
	private String edpHost
	/**
	 * Stays 0 until setEdpPort is called.
	 */
	private int edpPort
	private String edpUser
	private String edpPassword
	
	/**
	 * Every String setter except setEdpPassword trims, so ' host ' is stored as 'host'; a null
	 * argument throws on trim.
	 */
	void setHomeDir(String homeDir) {
		this.homeDir = homeDir.trim()
	}
	void setClientDir(String clientDir) {
		this.clientDir = clientDir.trim()
	}
	void setClientId(String clientId) {
		this.clientId = clientId.trim()
	}
	void setEdpHost(String edpHost) {
		this.edpHost = edpHost.trim()
	}
	void setEdpPort(int edpPort) {
		this.edpPort = edpPort
	}
	void setEdpUser(String edpUser) {
		this.edpUser = edpUser.trim()
	}
	/**
	 * The password is stored untrimmed, so leading or trailing spaces stay part of it.
	 */
	void setEdpPassword(String edpPassword) {
		this.edpPassword = edpPassword
	}
	String getHomeDir() {
		return homeDir
	}
	String getClientDir() {
		return clientDir
	}
	String getClientId() {
		return clientId
	}
	String getEdpHost() {
		return edpHost
	}
	int getEdpPort() {
		return edpPort
	}
	String getEdpUser() {
		return edpUser
	}
	String getEdpPassword() {
		return edpPassword
	}
}
