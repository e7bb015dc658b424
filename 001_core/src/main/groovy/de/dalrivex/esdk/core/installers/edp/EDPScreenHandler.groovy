/*
 * Installs screens into, and exports screens out of, an abas ERP database through EDP sessions.
 * Each public operation opens its own session from the stored configuration, passes the work to
 * the importer or exporter, and ends the session in a finally block. Export first maps each group
 * name of a table to its screen number, then writes each group under
 * screenDirectory/tableName/groupName.
 */
package de.dalrivex.esdk.core.installers.edp

import de.dalrivex.ceks.jedp.CantBeginSessionException
import de.dalrivex.ceks.jedp.EDPQuery
import de.dalrivex.ceks.jedp.EDPSession
import de.dalrivex.esdk.core.config.AbasConfig
import de.dalrivex.esdk.core.screens.ScreenHandler
import org.gradle.api.logging.Logger
import org.gradle.api.logging.Logging

/**
 * Handles installation and extraction of screens to an abas ERP database.
 */
class EDPScreenHandler implements ScreenHandler {

	private static final Logger logger = Logging.getLogger(EDPScreenHandler)

	public static final String SCREEN_RESOURCES = "Resources.language"
	public static final String SCREEN_MAIN = "main.xml"
	public static final String SCREEN_MENU = "menu.xml"

	AbasConfig abasConfig

	EDPScreenHandler(AbasConfig abasConfig) {
		this.abasConfig = abasConfig
	}

	@Override
	void installScreen(File dbDirectory, boolean testModeEnabled) {
		def session = EDPSessionHelper.beginEDPSession(abasConfig, 'abas Essentials SDK - Screen Exporter')
        try {
			EDPScreenImporter.importScreens(session, dbDirectory, testModeEnabled)
        } finally {
            // Runs even when the import throws, so a failed import still releases the session.
            session.endSession()
        }
	}

	@Override
	void exportScreen(File screenDirectory, String tableName) {
		def session = EDPSessionHelper.beginEDPSession(abasConfig, 'abas Essentials SDK - Screen Exporter')
        try {
            try {
                Map grpToScreenNrs = getGrpToScreenNrForTable(session, tableName)

				File file = new File(screenDirectory, tableName)
				grpToScreenNrs.each { k, v ->
					File grpDir = new File(file, k)
					EDPScreenExporter.exportScreens(session, grpDir, v)
				}

			} catch (CantBeginSessionException ce) {
				logger.error(ce.getMessage(), ce)
			}
		} finally {
            session.endSession()
        }
	}

	static Map<String, String> getGrpToScreenNrForTable(EDPSession session, String databaseName) {
		EDPQuery query = session.createQuery()
		def fileField = "vdntxt"
		// Database names that start with "(" are matched against the vdntxts field instead of
		// vdntxt.
		if (databaseName.startsWith("(")) {
			fileField = "vdntxts"
		}
		// Searches the 12:26 records for active entries of this table and reads only the screen
		// number and group name.
		query.startQuery("12:26", null, fileField + "=={${databaseName}};@ablageart=(Active)", false, ["vmnr0", "vgrtxtbspr"] as String[])
		def grpToScreenNr = new HashMap()
		while(query.nextRecord) {
			String grpName = query.getField("vgrtxtbspr")
			String screenNr = query.getField("vmnr0")
			// Records without a group name are skipped; if two records trim to the same group
			// name, the later record's screen number replaces the earlier one.
			if(grpName != null && !grpName.isEmpty()) {
				grpToScreenNr.put(grpName.trim(), screenNr.trim())
			}
		}
		return grpToScreenNr
	}

	static String getScreenNrForTable(EDPSession session, String databaseName, String groupName) {
		EDPQuery query = session.createQuery()
		def fileField = "vdntxt"
		def groupField = "vgrtxtbspr"
		if (databaseName.startsWith("(")) {
			fileField = "vdntxts"
			groupField = "vgrtxts"
		}
		query.startQuery("12:26", null, "${fileField}==${databaseName};${groupField}=${groupName};@ablageart=(Active)", false, ["vmnr0", groupField] as String[])
		// Only the first matching record is used; when none match, a generic Exception naming the
		// table and group is thrown.
		if(query.nextRecord) {
			return query.getField("vmnr0").trim()
		}
		throw new Exception("Could not retrieve screen number for ${databaseName}:${groupName}.")
	}
}
