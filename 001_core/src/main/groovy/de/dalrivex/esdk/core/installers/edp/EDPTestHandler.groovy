/*
 * Implements TestHandler by storing the given abas configuration and declares no methods of its
 * own.
 */
package de.dalrivex.esdk.core.installers.edp

import de.dalrivex.esdk.core.config.AbasConfig
import de.dalrivex.esdk.core.test.TestHandler

class EDPTestHandler implements TestHandler {

    AbasConfig abasConfig

    EDPTestHandler(AbasConfig abasConfig) {
        this.abasConfig = abasConfig
    }
}
