/*
 * Installs infosystems and deploys their sources by running shell commands through a
 * CommandHelper. installIS greps an edpexport listing for the infosystem name and runs an upgrade
 * or an import depending on whether it was found; in test mode it only logs the commands, with the
 * password masked. deployIS copies a source folder into the client directory and then runs crlf-
 * on each copied file under isrein. Every value interpolated into a command string passes through
 * shellQuote first.
 */
package de.dalrivex.esdk.core.installers.shell

import de.dalrivex.esdk.core.CommandHelper
import de.dalrivex.esdk.core.is.InfosysInstallCommand
import de.dalrivex.esdk.core.is.InfosysInstaller
import groovy.io.FileType
import org.gradle.api.logging.Logger
import org.gradle.api.logging.Logging

class ShellInfosysInstaller implements InfosysInstaller {

    private static final Logger logger = Logging.getLogger(ShellInfosysInstaller)

    CommandHelper helper
    String edpPassword
    String abasClientDir

    ShellInfosysInstaller(CommandHelper helper, String edpPassword) {
        this.helper = helper
        this.edpPassword = edpPassword
        this.abasClientDir = helper.abasClientDir
    }

    @Override
    void installIS(InfosysInstallCommand cmd, boolean testModeEnabled) {
        logger.lifecycle("Installing $cmd.isName")

        String password = shellQuote(edpPassword)
        String isName = shellQuote("$cmd.isName")
        String workingDir = shellQuote("$cmd.workingDir")
        // echo $? appends grep's exit status as the last output line, so the check reads that line
        // rather than grep's matches.
        String checkCmd = "edpexport.sh -l 65:1 -p $password -f such | grep $isName; echo \$?"
        String importCmd = "infosysimport.sh -p $password -w $workingDir -s $isName"
        def result = helper.executeCmd(checkCmd)
        def res = result.split("\n")
        // exit code 0 of grep means the infosystem already exists, so upgrade instead of import
        if (res != null && res.length > 0 && res[res.length-1].equals("0")) {
            importCmd = "infosys_upgrade.sh -p $password -w $workingDir -s $isName"
        }

        if (testModeEnabled) {
            logger.lifecycle("Check result: $result")
            // The mask works only because this substring exactly matches the quoted form built
            // into importCmd.
            logger.lifecycle("Importcommand: ${importCmd.replace("-p $password ", "-p **** ")}")
        } else {
            helper.executeCmd(importCmd)
        }
    }

    @Override
    void deployIS(File sourceFolder) {
        helper.copyCmd(sourceFolder, abasClientDir)

        // run crlf- on each copied file below ABAS_CLIENT_DIR/isrein
        sourceFolder.eachFileRecurse(FileType.FILES) {
            // A file at sourceFolder/sub/x.is gives relPath sub/x.is, so filePath becomes
            // abasClientDir/isrein/sub/x.is.
            def relPath = new File(sourceFolder.toURI().relativize(it.toURI()).toString())
            def filePath = "$abasClientDir/isrein/$relPath"

            // replace \ with /
            filePath = filePath.replaceAll("\\\\", "/")
            def crlfCmd = "crlf- ${shellQuote(filePath)}"
            logger.lifecycle("Executing :" + crlfCmd)
            helper.executeCmd(crlfCmd)
        }
    }

    private static String shellQuote(String value) {
        // Each embedded quote closes the quoting, adds an escaped quote and reopens it, so ab'c
        // becomes 'ab'\''c'.
        return "'" + value.replace("'", "'\\''") + "'"
    }

}
