/*
 * Imports screen files from a database directory into the system over one EDP editor. Each group
 * subdirectory is matched by name to a screen number, and a target row is found or prepared. The
 * group's files are loaded into that row's text fields, then one flag is set in test mode or two
 * otherwise; the edit is then ended, which stores what was saved. Errors are logged and rethrown.
 */
package de.dalrivex.esdk.core.installers.edp

import de.dalrivex.ceks.jedp.EDPEditAction
import de.dalrivex.ceks.jedp.EDPEditRefType
import de.dalrivex.ceks.jedp.EDPEditor
import de.dalrivex.ceks.jedp.EDPSession

import groovy.io.FileType

import org.gradle.api.logging.Logger
import org.gradle.api.logging.Logging

class EDPScreenImporter {

    private static final Logger logger = Logging.getLogger(EDPScreenImporter.class)

    static void importScreens(EDPSession session, File dbDirectory, boolean testMode) {
        EDPEditor editor = session.createEditor()
        try {
            // The editor is opened once, before the directory walk, so every group directory is
            // written through this same edit.
            editor.beginEdit(EDPEditAction.GET, "65", null, EDPEditRefType.NUMSW, "10214")
            // The directory's own name is passed as the table name. The returned map is keyed by
            // group directory name.
            Map grpToScreenNrs = EDPScreenHandler.getGrpToScreenNrForTable(session, dbDirectory.name)
            // Nested directories are visited too, so any subdirectory of a group directory is also
            // looked up in the map as if it were a group.
            dbDirectory.eachFileRecurse(FileType.DIRECTORIES) { grpDir ->
                String maskNr = grpToScreenNrs.get(grpDir.name)
                editor.setFieldVal("selmasknr", maskNr)
                editor.setFieldVal("bstart", "1")
                Integer indvRowNr = -1
                int amountRows = editor.getRowCount()
                // Rows are 1-based and there is no break, so if several rows match, the last one
                // wins.
                for (int i = 1; i <= amountRows; i++) {
                    String stdMaske = editor.getFieldVal(i, "tstdmaske(universal)")
                    String stdPrio = editor.getFieldVal(i, "tprio(universal)")
                    if (stdMaske == "0" && stdPrio == "(65)") {
                        indvRowNr = i
                    }
                }
                // no individual row yet: mark the standard row as individual, the new row follows it
                if (indvRowNr == -1) {
                    int stdMaskA = -1
                    for (int j = 1; j <= amountRows; j++) {
                        String stdMaske = editor.getFieldVal(j, "tstdmaske(universal)")
                        String stdPrio = editor.getFieldVal(j, "tprio(universal)")
                        if (stdMaske == "1" && stdPrio == "(65)") {
                            stdMaskA = j
                        }
                    }
                    editor.setFieldVal(stdMaskA, "tindivid", "1")
                    // If the matching standard row is 3, the screen files go into row 4.
                    indvRowNr = stdMaskA + 1
                }
                editor.setFieldVal(indvRowNr, "tladenall", "1")
                // Every file at any depth must have one of the three known names. Any other name
                // throws, and the outer catch then stops the rest of the import.
                grpDir.eachFileRecurse(FileType.FILES) { screenFile ->
                    switch (screenFile.name) {
                        case EDPScreenHandler.SCREEN_RESOURCES:
                            editor.setFText(indvRowNr, "tanftexte", screenFile.text)
                            break
                        case EDPScreenHandler.SCREEN_MAIN:
                            editor.setFText(indvRowNr, "tmaske", screenFile.text)
                            break
                        case EDPScreenHandler.SCREEN_MENU:
                            editor.setFText(indvRowNr, "tmenueitems", screenFile.text)
                            break
                        default:
                            throw new RuntimeException("Can't handle file ${screenFile.absolutePath}")
                    }
                }
                if (testMode) {
                    editor.setFieldVal(indvRowNr, "tspeichtmp", "1")
                    logger.lifecycle("Import screens in test mode: Checked")
                } else {
                    editor.setFieldVal(indvRowNr, "tspeichall", "1")
                    editor.setFieldVal(indvRowNr, "tmaskgen", "1")
                }
            }
            editor.endEdit()
        } catch (Throwable e) {
            logger.error(e.message, e)
            throw e
        }
    }
}
