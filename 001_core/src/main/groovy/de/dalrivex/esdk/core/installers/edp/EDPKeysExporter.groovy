/*
 * Exports the records named by a list of keys into a keys.xml file in the given directory, using
 * an EDP session. Each call opens one session, sets two session options, builds one root selection
 * per key and passes them with the output file to the export utility. The session is ended in a
 * finally block. An empty key list opens no session and only logs a hint.
 */
package de.dalrivex.esdk.core.installers.edp

import de.dalrivex.build.esdk.io.export.ExportUtil
import de.dalrivex.build.esdk.provider.RootSelection
import de.dalrivex.ceks.jedp.EDPSessionOption
import de.dalrivex.esdk.core.config.AbasConfig
import de.dalrivex.esdk.core.keys.KeysExporter

import org.gradle.api.logging.Logger
import org.gradle.api.logging.Logging

import scala.collection.immutable.$colon$colon
import scala.collection.immutable.List$

/**
 * Exports a list of keys to a xml file using the classes provided by {@code abas.build}.
 */
class EDPKeysExporter implements KeysExporter {
    private static final Logger logger = Logging.getLogger(EDPKeysExporter)
    private AbasConfig config

    /**
     * Creates a new {@code EDPKeysExporter}.
     *
     * @param config
     *            the abas configuration (e.g. EDP server, company code, &hellip;)
     */
    EDPKeysExporter(AbasConfig config) {
        this.config = config
    }

    @Override
    public void exportKeys(List<String> keys, String keysDir) {
        if (!keys.isEmpty()) {
            def edpSession = EDPSessionHelper.beginEDPSession(config, "abas Essentials SDK - keys export")

            try {
                edpSession.setSessionOption(EDPSessionOption.VERWMODE, "REF")
                edpSession.setSessionOption(EDPSessionOption.FTMODE, "TEXT")
                scala.collection.immutable.List rootSelections = List$.MODULE$.empty()

                for (String key in keys) {
                    // Each key becomes one selection filtered on nummer with the listed fields.
                    // Consing onto the front of the Scala list leaves the selections in reverse
                    // order of the keys.
                    rootSelections = new $colon$colon(new RootSelection(12, 31, ["id", "guid", "nummer", "such", "name", "bname", "bgrliste", "bart", "baart", "bsel"],
                            ["zid", "bvname"], "nummer==${key}"), rootSelections)
                    logger.debug("added ${key} to RootSelection for exporting")
                }

                ExportUtil.export(edpSession, new File(keysDir, "keys.xml"), rootSelections, List$.MODULE$.empty())

                logger.lifecycle("key export successful")
            } finally {
                // Runs even when ExportUtil.export throws, so the session opened above is not left
                // open.
                edpSession.endSession()
            }

        } else {
            logger.lifecycle("No keys to export!\n" +
                    "If you want to export keys, add them to the keys section in your build.gradle file")
        }

    }

}
