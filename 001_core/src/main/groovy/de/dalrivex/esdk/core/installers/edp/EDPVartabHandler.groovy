/*
 * Installs a variable table, read from a DSL file, into an ERP database over an EDP session, and
 * exports a table's configuration back to a DSL file. On install the file is parsed into a
 * Database model and a transaction is opened. If the target database is flagged as additional, its
 * additional-database settings are configured first, and then the table is imported under the
 * vendor and app ids. Test mode logs errors instead of throwing them and rolls everything back;
 * otherwise an error rolls everything back and is thrown.
 * Each operation opens its own session and ends it in its finally block.
 */
package de.dalrivex.esdk.core.installers.edp

import de.dalrivex.ceks.jedp.EDPConstants
import de.dalrivex.ceks.jedp.EDPSession
import de.dalrivex.ceks.jedp.InvalidQueryException
import de.dalrivex.ceks.jedp.query.DatabaseQuery
import de.dalrivex.ceks.jedp.query.EDPQueryResult
import de.dalrivex.erp.metamodel.schema.Database
import de.dalrivex.erp.satz.dbconfig.AddDBConfiguration
import de.dalrivex.erp.satz.dbconfig.AddDBConfiguration.AddDBProperties
import de.dalrivex.erp.satz.dbconfig.DSLFileAccess
import de.dalrivex.erp.satz.dbconfig.VartabExport
import de.dalrivex.erp.satz.dbconfig.VartabImport
import de.dalrivex.esdk.core.EsdkException
import de.dalrivex.esdk.core.config.AbasConfig
import de.dalrivex.esdk.core.vartab.VartabHandler

import org.gradle.api.logging.Logger
import org.gradle.api.logging.Logging

class EDPVartabHandler implements VartabHandler {

    private static final Logger logger = Logging.getLogger(EDPVartabHandler)

    AbasConfig config

    EDPVartabHandler(AbasConfig config) {
        this.config = config
    }

    @Override
    void installVartab(String vendorId, String appId, File vartabFile, boolean testMode) {
        logger.lifecycle("Installing vartab from file " + vartabFile.absolutePath)
        def session = EDPSessionHelper.beginEDPSession(config, "abas Essentials SDK - Vartab import")
        boolean failed = false
        try {
            logger.lifecycle("Path: {}", vartabFile.path)

            DSLFileAccess fileAccess = new DSLFileAccess()
            Database load = fileAccess.load("file://" + vartabFile.path.replaceAll("\\\\", "/"))

            // The transaction is opened before the additional-database setup, so that setup and
            // the import are committed or aborted together in finally.
            session.startTransaction()

            // The number comes from the loaded file, so the lookup fails with
            // InvalidQueryException if that database does not exist; the catch below handles that
            // failure.
            if(isCustomDb(session, load.getNumber())) {
                AddDBProperties props = AddDBProperties.fromDatabase(load)
                AddDBConfiguration conf = new AddDBConfiguration()
                conf.configureAddDB(session, props)
            }

            VartabImport imp = new VartabImport()
            imp.importDatabase(session, load, vendorId, appId)
        } catch (Throwable e) {
            failed = true
            // In test mode the error is only logged and does not propagate.
            if (!testMode) {
                throw new EsdkException("Error while installing variable table from file " + vartabFile.absolutePath + ". "+e.getMessage(), e)
            }
            logger.lifecycle("Error while installing variable table from file " + vartabFile.absolutePath + ". "+e.getMessage(), e)
        }
        finally {
            // Test mode always aborts, so a run only checks that the file can be imported and
            // leaves nothing behind.
            if (testMode) {
                session.abortTransaction()
                logger.lifecycle("Installing variable tables in test mode: Checked")
            }
            else if (failed) {
                session.abortTransaction()
            }
            else {
                session.commitTransaction()
            }
            if (session != null) {
                session.endSession()
            }
        }
    }

    @Override
    void exportVartab(String appId, String tableName, File targetFile) {
        logger.lifecycle("Exporting vartab " + tableName + " to file " + targetFile)
        def session = EDPSessionHelper.beginEDPSession(config, "abas Essentials SDK - Vartab Export")
        try {
            VartabExport ve = new VartabExport()
            Database db = ve.loadDatabaseConfigurationFromVartab(session, appId, tableName)

            DSLFileAccess fileAccess = new DSLFileAccess()
            fileAccess.save(db, targetFile.path.replaceAll("\\\\", "/"))
        }
        catch(Throwable e) {
            // Any failure, including one from the EDP calls, is wrapped with the table name.
            throw new EsdkException("Error while exporting variable table from table " + tableName +".", e)
        }
        finally {
            session.endSession()
        }
    }

    /**
     * Returns true only when the database's ISADDITIONAL field is exactly "1"; any other value
     * counts as a standard database.
     */
    private boolean isCustomDb(EDPSession session, int dbNo) {
        DatabaseQuery databaseQuery = new DatabaseQuery()
        databaseQuery.setDatabase(String.valueOf(dbNo))
        EDPQueryResult result = session.createQueryExecutor().execute(databaseQuery)

        // Running through the result is necessary to get field values because
        // the iteration starts BEFORE the first record.
        if(!result.getNextRecord()) {
            throw new InvalidQueryException("Invalid database: Could not find "+ dbNo)
        }

        return result.getField(EDPConstants.DATABASE_ISADDITIONAL) == "1"
    }
}
