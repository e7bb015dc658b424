/*
 * Exports one infosystem in three steps: split its name into working directory and infosystem
 * name, run infosys_export.sh with the EDP password given at construction, then copy the exported
 * files from the client's isrein directory into the target directory. Any failure along the way,
 * including a name getCmd cannot split, becomes an EsdkException naming the infosystem.
 */
package de.dalrivex.esdk.core.installers.shell

import de.dalrivex.esdk.core.CommandHelper
import de.dalrivex.esdk.core.EsdkException
import de.dalrivex.esdk.core.is.InfosysExporter
import de.dalrivex.esdk.core.is.InfosysInstallCommand

import org.gradle.api.logging.Logger
import org.gradle.api.logging.Logging

class ShellInfosysExporter implements InfosysExporter {

    private static final Logger logger = Logging.getLogger(ShellInfosysExporter)

    CommandHelper helper
    String edpPassword
    String abasClientDir

    ShellInfosysExporter(CommandHelper helper, String edpPassword) {
        this.helper = helper
        this.edpPassword = edpPassword
        this.abasClientDir = helper.abasClientDir
    }

    @Override
    void exportInfosys(String infosysName, String targetDir) {
        logger.lifecycle("Exporting infosys ${infosysName} to dir ${targetDir}")
        try {
            def cmd = getCmd(infosysName)
            String exportCmd = "infosys_export.sh -p ${edpPassword} -w ${cmd.workingDir} -s ${cmd.isName}"
            helper.executeCmd(exportCmd)
            // The entry named after the full infosystem name goes into a same-named entry under
            // targetDir, and the screen file goes into targetDir itself.
            helper.copyCmd("${abasClientDir}/isrein/${infosysName}", new File(new File(targetDir), infosysName))
            helper.copyCmd("${abasClientDir}/isrein/screen.${cmd.workingDir}.${cmd.isName}", new File(targetDir))
        } catch (Throwable e) {
            throw new EsdkException("Error while exporting infosystem ${infosysName}.", e)
        }
    }

    // Splits a name like IS.WORKDIR.NAME into working dir and infosystem name; null if it does not match.
    private InfosysInstallCommand getCmd(String infosysName) {
        // Only an IS or is prefix followed by upper-case letters or digits matches; e.g.
        // IS.OW1.FOO gives working dir OW1 and name FOO.
        def generalPattern = /(IS|is)\.([A-Z0-9]+)\.([A-Z0-9]+)/
        def workingDir = null
        def isName = null
        def matcher = infosysName =~ generalPattern

        if (matcher.matches()) {
            // Group 1 holds the prefix, so groups 2 and 3 hold the two parts.
            workingDir = matcher[0][2]
            isName = matcher[0][3]
        } else {
            return null
        }
        return new InfosysInstallCommand(workingDir, isName)
    }
}
