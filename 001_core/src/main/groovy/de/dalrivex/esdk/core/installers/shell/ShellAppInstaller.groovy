/*
 * Installs an app by copying its folder into java/apps under the client directory, which is read
 * from the helper at construction.
 */
package de.dalrivex.esdk.core.installers.shell

import de.dalrivex.esdk.core.CommandHelper
import de.dalrivex.esdk.core.app.AppInstaller

class ShellAppInstaller implements AppInstaller {

    CommandHelper helper
    String abasClientDir

    ShellAppInstaller(CommandHelper helper) {
        this.helper = helper
        this.abasClientDir = helper.abasClientDir
    }

    @Override
    void install(File appFolder) {
        // mkdir -p also succeeds when the directory already exists, so repeated installs do not
        // stop here.
        helper.executeCmd("mkdir -p ${abasClientDir}/java/apps")
        helper.copyCmd(appFolder, abasClientDir + "/java/apps")
    }
}
