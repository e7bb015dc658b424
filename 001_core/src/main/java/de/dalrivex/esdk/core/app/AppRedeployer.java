package de.dalrivex.esdk.core.app;

/**
 * This interface method to stop and start an app on the
 * abas ERP server.
 * 
 * 
 */
public interface AppRedeployer {

	/**
	 * Redeploy app to abas ERP.
	 * 
	 * @param appName
	 *            Name of the app that should be redeployed.
	 */
	void redeploy(String appName);
}
