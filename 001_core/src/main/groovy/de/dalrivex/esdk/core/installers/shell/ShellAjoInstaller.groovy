/*
 * Runs one ajo_install.sh call covering all given infosystems. installAJO joins their names into a
 * space-separated list, buildCmd turns that list and the enums flag into the command line, and the
 * shared CommandHelper runs it unless buildCmd returns an empty string.
 */
package de.dalrivex.esdk.core.installers.shell

import de.dalrivex.esdk.core.CommandHelper
import de.dalrivex.esdk.core.ajo.AJOInstaller
import de.dalrivex.esdk.core.is.InfosysInstallCommand

import org.gradle.api.logging.Logger
import org.gradle.api.logging.Logging

/*
 * Updates the AJO classes of all given infosystems with a single call of ajo_install.sh.
 */
class ShellAjoInstaller implements AJOInstaller {

    private static final Logger logger = Logging.getLogger(ShellAjoInstaller)

    CommandHelper helper

    ShellAjoInstaller(CommandHelper helper) {
        this.helper = helper
    }

    @Override
    void installAJO(List<InfosysInstallCommand> isCmds, boolean enums) {
        logger.lifecycle("Updating ajo")
        def ids = ""
        for (InfosysInstallCommand cmd in isCmds) {
            // Each name keeps a trailing space, so names A and B give "A B ".
            ids += "${cmd.isName} "
        }
        def cmd = buildCmd(ids, enums)
        if (!cmd.isEmpty()) {
            helper.executeCmd(cmd)
        } else {
            logger.lifecycle("all AJO classes up-to-date")
        }
    }

    // Returns an empty string if there is nothing to install.
    protected static String buildCmd(def ids, def enums) {
        String baseCmd = "ajo_install.sh -c"
        def ajoInstallCmds = [baseCmd]
        if (enums) {
            ajoInstallCmds.add("-e")
        }

        if (!ids.isEmpty()) {
            ajoInstallCmds.add("-I -q ${ids}")
        }

        def cmd = ajoInstallCmds.join(" ")
        // The joined list equals the base command only when enums is false and ids is empty; e.g.
        // ids "A " with enums gives "ajo_install.sh -c -e -I -q A ".
        return cmd == baseCmd ? "" : cmd
    }
}
