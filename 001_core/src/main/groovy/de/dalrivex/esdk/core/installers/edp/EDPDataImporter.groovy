/*
 * Imports a list of files into the abas system over one EDP session and one transaction, via
 * ImportUtil.importFiles. In test mode the transaction is always aborted and import errors are
 * only logged, so nothing is kept. Otherwise an error aborts the transaction and is rethrown as a
 * GradleException, and a clean import is committed. Once opened, the session is ended in every case.
 */
package de.dalrivex.esdk.core.installers.edp

import de.dalrivex.build.esdk.io.reimport.ImportUtil
import de.dalrivex.esdk.core.config.AbasConfig
import de.dalrivex.esdk.core.data.DataImporter
import org.gradle.api.GradleException
import org.gradle.api.logging.Logger
import org.gradle.api.logging.Logging

class EDPDataImporter implements DataImporter {
    private static final Logger logger = Logging.getLogger(EDPDataImporter.class)
    private AbasConfig config

    EDPDataImporter(AbasConfig config) {
        this.config = config
    }

    @Override
    void importData(List<File> fileList, boolean testmode) {
        def session = EDPSessionHelper.beginEDPSession(config, 'abas Essentials SDK - data import')
        boolean failed = false
        // The outer finally runs after both branches, so the transaction is closed and the session
        // ended even while a GradleException propagates.
        try {
            try {
                session.startTransaction()

                ImportUtil.importFiles(session, fileList)
            } catch (Throwable t) {
                failed = true
                if (!testmode) {
                    throw new GradleException('Problem while importing data:', t)
                } else {
                    logger.lifecycle('Problem while importing data: ', t)
                }
            }
        } finally {
            if (testmode) {
                session.abortTransaction()
                logger.lifecycle('Import data in test mode: Checked')
            } else if (failed) {
                session.abortTransaction()
            } else {
                session.commitTransaction()
            }
            session.endSession()
        }
    }
}
