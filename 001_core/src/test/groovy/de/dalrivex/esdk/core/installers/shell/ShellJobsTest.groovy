/*
 * Tests the shell-based jobs that run commands through LocalCommandHelper against a fresh stub ERP
 * for each test: infosystems, AJO, apps, jfopserver restarts, reorgs and file transfers. Helper
 * methods write source files under tmp and read results from the client dir or from the fixture's
 * store. The infosystem tests run deployIS, then installIS, then export or AJO, because each step
 * reads what the step before left in the client. The transfer tests check how fop.txt, logging
 * properties, mandantdir.env and client files are written.
 */
package de.dalrivex.esdk.core.installers.shell

import de.dalrivex.esdk.core.EsdkException
import de.dalrivex.esdk.core.ErpFixture
import de.dalrivex.esdk.core.installers.edp.EDPVartabHandler
import de.dalrivex.esdk.core.installers.local.LocalCommandHelper
import de.dalrivex.esdk.core.is.InfosysInstallCommand
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

import java.nio.file.Files

import static org.junit.jupiter.api.Assertions.assertEquals
import static org.junit.jupiter.api.Assertions.assertThrows

class ShellJobsTest {

    @TempDir
    File tmp
    ErpFixture erp
    LocalCommandHelper helper
    String client

    @BeforeEach
    void setUp() {
        erp = new ErpFixture(tmp)
        helper = new LocalCommandHelper(erp.home.path, erp.client.path)
        client = erp.client.path
    }

    private File file(String path, String text) {
        def file = new File(tmp, path)
        file.parentFile.mkdirs()
        file.text = text
        file
    }

    private String clientFile(String path) {
        new File(erp.client, path).text
    }

    @Test
    void executeCmdAndCopyCmd() {
        // Commands run in the client dir, with HOST_HOMEDIR set to the home dir and the home bin
        // dir on PATH. Their output is returned with its trailing newline.
        assertEquals("$client\nhome\n$erp.home/bin/btreorg\n".toString(), helper.executeCmd('pwd; echo $HOST_HOMEDIR; command -v btreorg'))
        def error = assertThrows(EsdkException) { helper.executeCmd('echo out; echo oops >&2; exit 3') }
        // A nonzero exit throws with a message that names the command and holds only stderr; the
        // stdout line is dropped.
        assertEquals('Problem while executing echo out; echo oops >&2; exit 3:\noops\n', error.message)

        // copyCmd accepts a file into a directory, a file onto a new name and a stream, and also
        // copies from paths into a local folder.
        helper.copyCmd(file('src/a.txt', 'A'), client)
        helper.copyCmd(file('b.txt', 'B'), "$client/renamed.txt")
        helper.copyCmd(new ByteArrayInputStream('C'.bytes), "$client/c.txt")
        // Copying a directory path puts its contents, a.txt, into the target rather than the
        // directory itself.
        helper.copyCmd("$tmp/src", new File(tmp, 'copy'))
        helper.copyCmd("$client/c.txt", new File(tmp, 'copy'))
        assertEquals(['A', 'B', 'C'], ['a.txt', 'renamed.txt', 'c.txt'].collect { clientFile(it) })
        assertEquals(['a.txt', 'c.txt'], new File(tmp, 'copy').list().sort() as List)
    }

    private File isrein() {
        // Writes CRLF line endings, which deployIS has to convert.
        file('isrein/IS.OW1.TEST/IS.OW1.TEST.def', 'field yname\r\nfield yvalue\r\n')
        file('isrein/screen.OW1.TEST', 'screen\r\n').parentFile
    }

    private void installIS() {
        new ShellInfosysInstaller(helper, 'secret').installIS(new InfosysInstallCommand('OW1', 'TEST'), false)
    }

    @Test
    void deployIS_copiesAndConvertsEachFile() {
        // Each file reaches client/isrein under the same relative path, with CRLF turned into LF.
        new ShellInfosysInstaller(helper, 'secret').deployIS(isrein())
        assertEquals('field yname\nfield yvalue\n', clientFile('isrein/IS.OW1.TEST/IS.OW1.TEST.def'))
        assertEquals('screen\n', clientFile('isrein/screen.OW1.TEST'))
    }

    @Test
    void installIS_importsNewAndUpgradesExisting_testModeOnlyLogs() {
        new ShellInfosysInstaller(helper, 'secret').deployIS(isrein())
        def commands = []
        def recording = new LocalCommandHelper(erp.home.path, client) {
            String executeCmd(String cmd) {
                commands << cmd
                super.executeCmd(cmd)
            }
        }
        new ShellInfosysInstaller(recording, 'secret').installIS(new InfosysInstallCommand('OW1', 'TEST'), true)
        // In test mode only the lookup by search word runs, and nothing is stored.
        assertEquals(["edpexport.sh -l 65:1 -p 'secret' -f such | grep 'TEST'; echo \$?"], commands)
        assertEquals(null, erp.store('records/65/1/1'))

        installIS()
        // The first real install creates a record holding search word, directory and name.
        assertEquals('such=TEST\nverz=OW1\nname=IS.OW1.TEST\n', erp.store('records/65/1/1'))
        new File(erp.client, 'isrein/IS.OW1.TEST/IS.OW1.TEST.def').text = 'field ynew\n'
        installIS()
        // A second install updates the existing infosystem with the new definition instead of
        // creating a second record.
        assertEquals('field ynew\n', erp.store('infosystems/IS.OW1.TEST/IS.OW1.TEST.def'))
        assertEquals(null, erp.store('records/65/1/2'))
    }

    @Test
    void exportInfosys_copiesTheExportToTheTargetDirectory() {
        new ShellInfosysInstaller(helper, 'secret').deployIS(isrein())
        installIS()
        // With isrein gone, the export can only come from the installed infosystem.
        new File(erp.client, 'isrein').deleteDir()
        def target = new File(tmp, 'export')
        new ShellInfosysExporter(helper, 'secret').exportInfosys('IS.OW1.TEST', target.path)
        assertEquals('field yname\nfield yvalue\n', new File(target, 'IS.OW1.TEST/IS.OW1.TEST.def').text)
        assertEquals('screen\n', new File(target, 'screen.OW1.TEST').text)
        def error = assertThrows(EsdkException) { new ShellInfosysExporter(helper, 'guess').exportInfosys('IS.OW1.TEST', target.path) }
        assertEquals('Error while exporting infosystem IS.OW1.TEST.', error.message)
        // The cause shows the password as **** and never the value passed in.
        assert error.cause.message.startsWith('Problem while executing infosys_export.sh -p **** -w OW1 -s TEST:\n')
        assert error.cause.message.contains('wrong password') && !error.cause.message.contains('guess')
    }

    @Test
    void installAJO_updatesTheInfosystemsAndEnums() {
        new ShellInfosysInstaller(helper, 'secret').deployIS(isrein())
        installIS()
        new ShellAjoInstaller(helper).installAJO([new InfosysInstallCommand('OW1', 'TEST')], true)
        // ajo/TEST lists the field names of the installed record, and ajo/enums is written empty.
        assertEquals('such\nverz\nname\n', erp.store('ajo/TEST'))
        assertEquals('', erp.store('ajo/enums'))
        // An infosystem that was never installed makes installAJO throw.
        assertThrows(EsdkException) { new ShellAjoInstaller(helper).installAJO([new InfosysInstallCommand('OW1', 'NONE')], false) }
    }

    @Test
    void install_putsTheAppIntoJavaApps() {
        file('myapp/lib/app.jar', 'jar')
        // The app folder is copied under java/apps using its own folder name.
        new ShellAppInstaller(helper).install(new File(tmp, 'myapp'))
        assertEquals('jar', clientFile('java/apps/myapp/lib/app.jar'))
    }

    @Test
    void redeploy_restartsOnEachJfopserver() {
        ['jfopserver.home.cfg', 'jfopserver.home.k2.cfg'].each { new File(erp.client, it).text = '' }
        new ShellRedeployer(helper).redeploy('myapp')
        // Each jfopserver config names a server (home and k2). Restarts go app by app, first
        // myapp, then DEFAULT, then DEFAULT_SHARED, each on every server.
        assertEquals(['home restart myapp', 'k2 restart myapp', 'home restart DEFAULT', 'k2 restart DEFAULT',
                      'home restart DEFAULT_SHARED', 'k2 restart DEFAULT_SHARED'], erp.store('jfopserver.log').readLines())
    }

    @Test
    void varreorgAndSmallreorg_workOffTheInstalledVartab_andFailWhileLocked() {
        new EDPVartabHandler(erp.config).installVartab('xy', 'ab123', file('v.dsl', 'database 1001 Machines\nfield yspeed GZ7\n'), false)
        // varreorg moves the database queued by the install, 1001, into reorg/n.
        new ShellVarreorgHandler(helper).varreorg()
        assertEquals('1001\n', erp.store('reorg/n'))
        new ShellSmallReorgHandler(helper).smallreorg('client')
        // smallreorg consumes reorg/n and records the database in reorg/done.
        assertEquals('1001\n', erp.store('reorg/done'))
        assertEquals(null, erp.store('reorg/n'))

        // Reinstalling queues the database again, so the next varreorg has work to do.
        new EDPVartabHandler(erp.config).installVartab('xy', 'ab123', new File(tmp, 'v.dsl'), false)
        // The lock file makes varreorg fail.
        new File(erp.client, 'store/lock').text = ''
        def varreorg = assertThrows(EsdkException) { new ShellVarreorgHandler(helper).varreorg() }
        assertEquals('Could not run varreorg in client!', varreorg.message)
        // With a pending entry written straight to reorg/a and the lock still present, btreorg -n
        // exits with 1.
        file('client/store/reorg/a', '1001\n')
        def btreorg = assertThrows(EsdkException) { new ShellSmallReorgHandler(helper).smallreorg('client') }
        assertEquals('Problem while executing btreorg -n: Exit code: 1', btreorg.message)
    }

    @Test
    void transferFOPtxt_replacesTheAppsBlock() {
        def transferer = new ShellTransferer(helper, erp.config, 'ab123')
        def fop = file('fop.json', '''[
  { "databaseName": "(Customer)", "groupName": "(Customer)", "editorMode": "neu", "event": "maskein", "field": "*",
    "headOrTable": "K", "handler": "java:de.test.Enter@ab123", "key": "*", "isContinue": "[C]" },
  { "event": "maskpruef", "handler": "java:de.test.Check@ab123" } ]''')
        transferer.transferFOPtxt(fop)
        // Named database and group are replaced by the number shown, and missing values are
        // written as *. The app's lines sit between start and end markers.
        def block = '#### ab123.start ####\n4711  neu maskein * * K [C] java:de.test.Enter@ab123\n' +
                '*  * maskpruef * * * * java:de.test.Check@ab123\n#### ab123.end ####\n'
        // The existing header line of fop.txt is kept above the app's block.
        assertEquals('# event handler registrations\n' + block, clientFile('fop.txt'))
        fop.text = '[ { "databaseName": "(Customer)", "groupName": "(Contact)", "event": "maskein", "handler": "java:de.test.Contact@ab123" } ]'
        // A second transfer replaces the app's block instead of appending, and leaves no fop.txt.*
        // copies behind.
        transferer.transferFOPtxt(fop)
        assertEquals('# event handler registrations\n#### ab123.start ####\n4712  * maskein * * * * java:de.test.Contact@ab123\n' +
                '#### ab123.end ####\n', clientFile('fop.txt'))
        assertEquals([], new File(client).list().findAll { it.startsWith('fop.txt.') })
    }

    @Test
    void transferLogPropsMandantdirEnvAndFiles() {
        def transferer = new ShellTransferer(helper, erp.config, 'ab123')
        def props = file('logging.properties', 'level=INFO\nde.test=DEBUG\n')
        transferer.transferLogProps(props)
        // Transferring the same file twice does not duplicate its content.
        transferer.transferLogProps(props)
        assertEquals('level=INFO\nde.test=DEBUG\n', clientFile('java/log/config/logging.custom.properties'))

        transferer.transferMandantdirEnv(file('mandantdir.env', 'APP_MODE=test\n'), erp.home.path, 'client')
        // The client gets a BEGIN/END block with the file's variables plus LANGUAGE=D, and
        // env/client.env gets the same values as export lines.
        assertEquals('BEGIN = client \n  APP_MODE=test\n  LANGUAGE=D\nEND\n', new File(erp.home, 'mandantdir.env').text)
        assertEquals('export APP_MODE=test\nexport LANGUAGE=D\n', new File(erp.home, 'env/client.env').text)

        file('files/top.txt', 'top')
        // Per-directory .config lines map file names to options: crlf converts line endings, rw
        // and ro set permissions for all, x marks executable and nooverwrite keeps an existing
        // client file.
        file('files/cfg/.config', 'a.txt=crlf,rw\nb.sh=x\nc.txt=nooverwrite\nd.txt=ro\n')
        ['a.txt': 'a\r\n', 'b.sh': 'b', 'c.txt': 'new', 'd.txt': 'd'].each { name, text -> file("files/cfg/$name", text) }
        file('client/cfg/c.txt', 'old')
        file('files/deep/sub/.config', 'f.txt=crlf\n')
        file('files/deep/sub/f.txt', 'f\r\n')
        transferer.transferFiles(new File(tmp, 'files'))
        // c.txt stays 'old' because of nooverwrite, and the nested folder's own .config applies to
        // f.txt.
        assertEquals(['top', 'a\n', 'b', 'old', 'd', 'f\n'], ['top.txt', 'cfg/a.txt', 'cfg/b.sh', 'cfg/c.txt', 'cfg/d.txt', 'deep/sub/f.txt'].collect { clientFile(it) })
        def mode = { Files.getPosixFilePermissions(new File(erp.client, it).toPath()).collect { it.toString() }.sort() }
        // rw gives read and write to owner, group and others.
        assertEquals(['GROUP_READ', 'GROUP_WRITE', 'OTHERS_READ', 'OTHERS_WRITE', 'OWNER_READ', 'OWNER_WRITE'], mode('cfg/a.txt'))
        assert mode('cfg/b.sh').contains('OWNER_EXECUTE')
        assertEquals(['GROUP_READ', 'OTHERS_READ', 'OWNER_READ'], mode('cfg/d.txt'))
    }
}
