/*
 * Holds Nexus host, port, repository name, password and user name; the custom setters trim their
 * value.
 */
package de.dalrivex.esdk.core.config

/**
 * Stores Nexus configuration.
 */
class NexusConfig {

	String nexusHost
	int nexusPort
	String nexusRepoName
	/**
	 * No custom setter, so the password is kept exactly as given.
	 */
	String nexusPassword
	/**
	 * Stays 'admin' unless setNexusUserName is called.
	 */
	private String nexusUserName = 'admin'
	
	void setNexusHost(String nexusHost) {
		this.nexusHost = nexusHost.trim()
	}
	
	void setNexusRepoName(String nexusRepoName) {
		this.nexusRepoName = nexusRepoName.trim()
	}
	
	void setNexusUserName(String nexusUserName) {
		this.nexusUserName = nexusUserName.trim()
	}

	String getNexusHost() {
		return nexusHost
	}
	
	String getNexusRepoName() {
		return nexusRepoName
	}
	
	String getNexusUserName() {
		return nexusUserName
	}
}
