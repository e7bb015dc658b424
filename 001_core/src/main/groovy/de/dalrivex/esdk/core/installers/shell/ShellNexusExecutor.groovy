/*
 * Publishes jars to a Nexus repository by running Gradle tasks inside a nexus project on the abas
 * client through shell commands. The project is unpacked from a bundled nexus.zip the first time
 * it is needed. Each publish rewrites its gradle.properties from the Nexus configuration and the
 * helper's directories, and creates the repository when an authenticated HTTPS request cannot find
 * it. Everything else runs through the shared CommandHelper.
 */
package de.dalrivex.esdk.core.installers.shell

import de.dalrivex.esdk.core.CommandHelper
import de.dalrivex.esdk.core.config.NexusConfig
import de.dalrivex.esdk.core.nexus.NexusExecutor

import groovyx.net.http.HTTPBuilder
import groovyx.net.http.Method

import org.gradle.api.logging.Logger
import org.gradle.api.logging.Logging

/**
 * Runs the Nexus publishing tasks on the abas client through shell commands.
 */
class ShellNexusExecutor implements NexusExecutor {

    private static final Logger logger = Logging.getLogger(ShellNexusExecutor.class)

    String nexusHost, nexusName, nexusPassword, nexusUserName
    int nexusPort
    
    CommandHelper helper
    String abasClientDir
    String abasHomeDir

    /**
     * Both directories come from the helper, so the remote paths and the uploaded properties
     * always match the helper's client.
     */
    public ShellNexusExecutor(CommandHelper helper, NexusConfig config) {
        this.nexusHost = config.nexusHost
        this.nexusPort = config.nexusPort
        this.nexusName = config.nexusRepoName
        this.nexusPassword = config.nexusPassword
        this.nexusUserName = config.nexusUserName
        this.helper = helper
        this.abasClientDir = helper.abasClientDir
        this.abasHomeDir = helper.abasHomeDir
    }

    @Override
    void publishClientJars() {
        remoteExecuteNexusTask("publishAllClientJars")
    }

    @Override
    public void publishHomedirJars() {
        remoteExecuteNexusTask("publishAllHomedirJars")
    }

    /**
     * The properties are copied before any gradlew call so that createRepo and the publish task
     * both read the current configuration.
     */
    private void remoteExecuteNexusTask(String task) {
        if (!isNexusTaskDeployed()) {
            copyNexus()
        }
        copyProperties()
        if (!isRepoPresent()) {
            helper.executeCmd("cd ${abasClientDir}/nexus && ./gradlew createRepo")
        }
        helper.executeCmd("cd ${abasClientDir}/nexus && ./gradlew ${task}")
    }

    // The command prints nothing if the nexus directory exists, otherwise the exit code of test
    private boolean isNexusTaskDeployed() {
        def result = helper.executeCmd("test -e ${abasClientDir}/nexus || echo \$?")
        result == ""
    }

    InputStream getNexusZip() {
        // The name is resolved relative to this class's package; a missing resource yields null.
        getClass().getResourceAsStream("nexus.zip")
    }

    private void copyNexus() {
        InputStream input = getNexusZip()

        logger.lifecycle("Copying nexus task to client")
        helper.copyCmd(input, "${abasClientDir}/nexus.zip")

        logger.lifecycle("Unzipping nexus.zip")
        // The -o flag overwrites an existing unpack, and the && means the zip is removed only if
        // unzip succeeds.
        helper.executeCmd("unzip -o ${abasClientDir}/nexus.zip -d ${abasClientDir} && rm ${abasClientDir}/nexus.zip")

        logger.lifecycle("Applying execute rights to nexus")
        // The tasks invoke ./gradlew directly, so it must be executable.
        helper.executeCmd("chmod +x ${abasClientDir}/nexus/gradlew")
    }

    private void copyProperties() {
        // This relative path resolves against the local working directory of the JVM.
        File tmpFile = new File("tmpFileProperties")

        tmpFile << "nexusName=${nexusName}\n"
        tmpFile << "nexusHost=${nexusHost}\n"
        tmpFile << "nexusPort=${nexusPort}\n"
        tmpFile << "nexusPassword=${nexusPassword}\n"
        tmpFile << "nexusUserName=${nexusUserName}\n"
        tmpFile << "abasClientDir=${abasClientDir}\n"
        tmpFile << "abasHomeDir=${abasHomeDir}\n"

        logger.lifecycle("Copying file ${tmpFile.toString()} to ${abasClientDir}/nexus")
        // Gradle reads gradle.properties from the project directory, so the nexus tasks pick these
        // values up without extra arguments.
        helper.copyCmd(tmpFile, "${abasClientDir}/nexus/gradle.properties")
        tmpFile.delete()
    }

    /**
     * Checks over HTTPS whether the repository exists in Nexus.
     * @return true if the request for the repository succeeds
     */
    private boolean isRepoPresent() {
        // The response closures below assign this variable, and it stays false unless the success
        // handler runs.
        Boolean result = false

        def credentials = nexusUserName + ":" + nexusPassword

        def url = "https://${nexusHost}:${nexusPort}/nexus/content/repositories/${nexusName}"

        logger.lifecycle("Checking if ${url} exists")

        def http = new HTTPBuilder(url)
        // Connect timeout is 10 s and read timeout 30 s, so an unreachable host fails instead of
        // hanging.
        http.getClient().getParams().setParameter("http.connection.timeout", new Integer(10*1000))
        http.getClient().getParams().setParameter("http.socket.timeout", new Integer(30*1000))
        http.request(Method.GET) {
            // Basic auth sends "user:password" encoded as Base64.
            headers['Authorization'] = "Basic " + credentials.bytes.encodeBase64().toString()
            response.success = {
                logger.lifecycle("Repo exists")
                result = true
            }
            response.failure = {
                logger.lifecycle("Repo does not exist")
                result = false
            }
        }

        return result
    }

}
