/*
 * Tests publishing the ERP's client and home directory jars to a stub Nexus repository through
 * ShellNexusExecutor. Each test starts a stub server on a free port and wraps LocalCommandHelper
 * so that every shell command is recorded. It also places one jar in the client and one in the
 * home directory, each containing its own file name. Results are checked by downloading from the
 * server, by inspecting the client's nexus folder and by the recorded commands.
 */
package de.dalrivex.esdk.core.installers.shell

import de.dalrivex.esdk.core.EsdkException
import de.dalrivex.esdk.core.ErpFixture
import de.dalrivex.esdk.core.config.NexusConfig
import de.dalrivex.esdk.core.installers.local.LocalCommandHelper
import de.dalrivex.stubs.nexus.NexusServer
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

import static org.junit.jupiter.api.Assertions.assertEquals
import static org.junit.jupiter.api.Assertions.assertThrows

class NexusJobsTest {

    @TempDir
    File tmp
    ErpFixture erp
    NexusServer nexus
    NexusConfig config
    List<String> commands = []
    LocalCommandHelper helper

    @BeforeEach
    void setUp() {
        erp = new ErpFixture(tmp)
        // Port 0 lets the stub pick a free port, which is read back as nexus.port for the config
        // and for downloads.
        nexus = new NexusServer(0, 'admin', 'nexus-pw').start()
        config = new NexusConfig(nexusHost: 'localhost', nexusPort: nexus.port, nexusRepoName: 'erp', nexusPassword: 'nexus-pw')
        // The anonymous subclass records each command and then still runs it for real.
        helper = new LocalCommandHelper(erp.home.path, erp.client.path) {
            String executeCmd(String cmd) {
                commands << cmd
                super.executeCmd(cmd)
            }
        }
        [new File(erp.client, 'java/lib/client-api-2017.4.jar'), new File(erp.home, 'java/lib/tools.jar')].each {
            it.parentFile.mkdirs()
            // Using the file name as content lets a download be compared against the jar's name.
            it.text = it.name
        }
    }

    @AfterEach
    void tearDown() {
        // Stops the server this test started, so its port is released.
        nexus.stop()
    }

    private String download(String path) {
        def connection = new URL("https://localhost:$nexus.port/nexus/content/repositories/erp/$path").openConnection()
        // Sends HTTP Basic auth, which is the Base64 of user:password.
        connection.setRequestProperty('Authorization', 'Basic ' + 'admin:nexus-pw'.bytes.encodeBase64())
        connection.inputStream.text
    }

    @Test
    void publishClientJars_deploysTaskCreatesRepoAndUploads() {
        new ShellNexusExecutor(helper, config).publishClientJars()
        // The jar name supplies both the artifact client-api and the version 2017.4 in the
        // repository path.
        assertEquals('client-api-2017.4.jar', download('de/dalrivex/erp/client/client-api/2017.4/client-api-2017.4.jar'))
        assert new File(erp.client, 'nexus/gradlew').canExecute()
        assert !new File(erp.client, 'nexus.zip').exists()
        // The generated gradle.properties carries the port and password from the config plus user
        // admin, and no nexus.zip is left behind.
        assert new File(erp.client, 'nexus/gradle.properties').text.contains("nexusPort=$nexus.port\nnexusPassword=nexus-pw\nnexusUserName=admin\n")
        assert commands.contains("cd $erp.client/nexus && ./gradlew createRepo".toString())
    }

    @Test
    void publishHomedirJars_secondRunOnlyUploads() {
        new ShellNexusExecutor(helper, config).publishClientJars()
        // The first run sets up the nexus folder; clearing the list leaves only the second run's
        // commands for comparison.
        commands.clear()
        new ShellNexusExecutor(helper, config).publishHomedirJars()
        assertEquals('tools.jar', download('de/dalrivex/erp/homedir/tools/0/tools-0.jar'))
        // With the folder present, only the existence test and the upload run, with no createRepo;
        // the versionless tools.jar is published under version 0.
        assertEquals(["test -e $erp.client/nexus || echo \$?", "cd $erp.client/nexus && ./gradlew publishAllHomedirJars"]*.toString(), commands)
    }

    @Test
    void refusedCredentials_failTheTask() {
        config.nexusPassword = 'wrong'
        // A refused password surfaces as a 401 inside an EsdkException that names the createRepo
        // command.
        def error = assertThrows(EsdkException) { new ShellNexusExecutor(helper, config).publishClientJars() }
        assert error.message.startsWith("Problem while executing cd $erp.client/nexus && ./gradlew createRepo:")
        assert error.message.contains('401')
    }
}
