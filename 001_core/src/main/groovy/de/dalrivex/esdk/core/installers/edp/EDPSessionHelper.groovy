/*
 * Starts an EDP session from the configured host, port, client directory and password, labelled
 * with the description. The session is returned already begun.
 */
package de.dalrivex.esdk.core.installers.edp

import de.dalrivex.ceks.jedp.EDPFactory
import de.dalrivex.ceks.jedp.EDPSession
import de.dalrivex.esdk.core.config.AbasConfig

class EDPSessionHelper {


    static EDPSession beginEDPSession(AbasConfig config, String description) {
        EDPSession edpSession = EDPFactory.createEDPSession()
        if (config.edpHost != "localhost") {
            edpSession.beginSession(config.edpHost, config.edpPort, config.clientDir, config.edpPassword, description)
        } else {
            edpSession.beginSessionLocal(config.clientDir, config.edpPassword, description)
        }
        return edpSession
    }
}
