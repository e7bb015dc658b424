/*
 * Tests the EDP-side installers and exporters against a fresh copy of the stub ERP in a JUnit
 * temporary folder. setUp builds the fixture and writes a small records file. Most tests first run
 * importData so the fixture's store holds those records. They then export, install or check
 * against that store and read the results back through ErpFixture.store or from files written
 * under tmp. Several tests run a call once with the test flag set and once without, and check that
 * only the second run changes the store. Later assertions in a test read state left by earlier
 * steps, so the order of steps matters.
 */
package de.dalrivex.esdk.core.installers.edp

import de.dalrivex.ceks.jedp.CantBeginSessionException
import de.dalrivex.esdk.core.EsdkException
import de.dalrivex.esdk.core.ErpFixture
import org.gradle.api.GradleException
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

import static org.junit.jupiter.api.Assertions.assertEquals
import static org.junit.jupiter.api.Assertions.assertThrows

class EDPJobsTest {

    /**
     * JUnit gives each test a new empty directory, so neither the copied stubs nor the store carry
     * over between tests.
     */
    @TempDir
    File tmp
    ErpFixture erp
    File data

    @BeforeEach
    void setUp() {
        erp = new ErpFixture(tmp)
        data = new File(tmp, 'data.xml')
        // The data holds two enumerations in 107/1: COLOR, whose rows point at 109:2:1 and
        // 109:2:2, and SIZE, which has no id and points at 109:2:3. It also holds three elements
        // in 109/2 and two keys in 12/31: K1 with one table row and K2 with head fields only.
        data.text = '''<records>
  <record database="107" group="1"><field name="id">107:1:1</field><field name="such">COLOR</field>
    <row><field name="zid">1</field><field name="vaufzelem">109:2:1</field></row>
    <row><field name="zid">2</field><field name="vaufzelem">109:2:2</field></row></record>
  <record database="107" group="1"><field name="such">SIZE</field><row><field name="vaufzelem">109:2:3</field></row></record>
  <record database="109" group="2"><field name="id">109:2:1</field><field name="such">RED</field></record>
  <record database="109" group="2"><field name="id">109:2:2</field><field name="such">BLUE</field></record>
  <record database="109" group="2"><field name="id">109:2:3</field><field name="such">LARGE</field></record>
  <record database="12" group="31"><field name="nummer">K1</field><field name="name">First</field>
    <row><field name="zid">1</field><field name="bvname">yfield</field></row></record>
  <record database="12" group="31"><field name="nummer">K2</field></record>
</records>'''
    }

    /**
     * Runs a real import; the false flag is the non-test run, as the first test shows by
     * contrasting it with true.
     */
    private void importData() {
        new EDPDataImporter(erp.config).importData([data], false)
    }

    /**
     * Removes whitespace between tags, so assertions can match the exported XML as one string
     * whatever its indentation.
     */
    private static String xml(File file) {
        file.text.replaceAll(/>\s+</, '><')
    }

    @Test
    void importData_landsInStore_andTestModeKeepsNothing() {
        // With the flag true the import stores nothing, so records/107/1/1 is still absent
        // afterwards.
        new EDPDataImporter(erp.config).importData([data], true)
        assertEquals(null, erp.store('records/107/1/1'))
        importData()
        // A stored record is a set of key=value lines: head fields first, then table fields
        // prefixed with their row number, so row 2's vaufzelem becomes 2.vaufzelem=109:2:2. The id
        // itself gets no line.
        assertEquals('such=COLOR\n1.zid=1\n1.vaufzelem=109:2:1\n2.zid=2\n2.vaufzelem=109:2:2\n', erp.store('records/107/1/1'))
        assertEquals('such=SIZE\n1.vaufzelem=109:2:3\n', erp.store('records/107/1/2'))
        // K2 carries no id but lands at 12/31/2, after K1, which exportKeys shows at 12:31:1.
        assertEquals('nummer=K2\n', erp.store('records/12/31/2'))
    }

    @Test
    void importErrors_sessionThatCantBegin_andFailingImport() {
        // A wrong password must fail with the jedp exception itself, not wrapped in another one.
        erp.config.edpPassword = 'wrong'
        assertThrows(CantBeginSessionException) { importData() }
        erp.config.edpPassword = 'secret'
        // The second record names a group but no database, which the import rejects.
        data.text = '<records><record database="107" group="1"><field name="such">A</field></record>' +
                '<record group="1"><field name="such">X</field></record></records>'
        // The validation error arrives wrapped in a GradleException, and its text is on the cause.
        def error = assertThrows(GradleException) { importData() }
        assert error.cause.message.contains('record 2 names no database and group')
        // The valid first record was not kept either, so one bad record keeps the whole file out
        // of the store.
        assertEquals(null, erp.store('records/107/1/1'))
        // In test mode the same invalid file does not throw.
        new EDPDataImporter(erp.config).importData([data], true)
        // The unclosed broken element makes the XML malformed; it also fails as a GradleException
        // and stores nothing.
        data.text = '<records><record database="107" group="1"><field name="such">A</field></record><broken>'
        assertThrows(GradleException) { importData() }
        assertEquals(null, erp.store('records/107/1/1'))
    }

    @Test
    void exportEnums_writesNamedEnumerationsWithTheirElements() {
        importData()
        // Only COLOR is named, so the export holds COLOR and the elements its rows reference, RED
        // and BLUE, but neither SIZE nor LARGE.
        new EDPEnumsExporter(erp.config).exportEnums(['COLOR'], tmp.path)
        def enums = xml(new File(tmp, 'enums.xml'))
        // Exported records start with id, guid, nummer and such in that order, and empty fields
        // are written as self-closing elements.
        assert enums.contains('<record database="107" group="1"><field name="id">107:1:1</field><field name="guid"/>' +
                '<field name="nummer"/><field name="such">COLOR</field>')
        assert enums.contains('<row><field name="zid">2</field><field name="vaufzelem">109:2:2</field></row>')
        assert enums.contains('<record database="109" group="2"><field name="id">109:2:1</field><field name="guid"/>' +
                '<field name="nummer"/><field name="such">RED</field>')
        assert enums.contains('<field name="such">BLUE</field>')
        assert !enums.contains('SIZE') && !enums.contains('LARGE')

        erp.config.clientDir = new File(tmp, 'none').path
        // With an empty name list the call returns without creating the target directory, even
        // though the client dir points at the same missing path.
        new EDPEnumsExporter(erp.config).exportEnums([], new File(tmp, 'none').path)
        assert !new File(tmp, 'none').exists()
    }

    @Test
    void exportKeys_writesNamedKeys() {
        importData()
        new EDPKeysExporter(erp.config).exportKeys(['K1'], tmp.path)
        def keys = xml(new File(tmp, 'keys.xml'))
        // The output starts with an XML declaration, and key records carry name after such.
        assert keys.startsWith('<?xml version="1.0" encoding="UTF-8" standalone="no"?><records>' +
                '<record database="12" group="31"><field name="id">12:31:1</field><field name="guid"/>' +
                '<field name="nummer">K1</field><field name="such"/><field name="name">First</field>')
        assert keys.contains('<row><field name="zid">1</field><field name="bvname">yfield</field></row></record></records>')
        assert !keys.contains('K2')
    }

    @Test
    void checkPreconditions_versionAndWorkDirs() {
        def inspector = new EDPPreconditionInspector(erp.config)
        // Each condition is name=value. version is a regex matched against the installed version,
        // 2017r4n16p02 here, and workDirs is a comma list of directories that must exist.
        inspector.checkPreconditions(['version=2017r4n1[0-9].*', 'workDirs=ow1'])
        def version = assertThrows(RuntimeException) { inspector.checkPreconditions(['version=2018.*']) }
        // A version mismatch reports the actual version on a second line.
        assertEquals('Wrong abas version number.\nVersion is: 2017r4n16p02', version.message)
        def workDirs = assertThrows(RuntimeException) { inspector.checkPreconditions(['workDirs=ow1,ow2,ow3']) }
        // Only the missing directories are listed, in the order they were given.
        assertEquals('Work directory is missing: [ow2, ow3]', workDirs.message)
        // A condition without '=' is rejected as well.
        assertThrows(RuntimeException) { inspector.checkPreconditions(['hooks']) }
    }

    /**
     * Returns screens/Customer, the parent of the single group folder that holds the three screen
     * files.
     */
    private File screenFolder() {
        def group = new File(tmp, 'screens/Customer/Customer')
        group.mkdirs()
        new File(group, 'Resources.language').text = 'title=Kunde'
        new File(group, 'main.xml').text = '<screen name="Customer">\n  <field name="yrating"/>\n</screen>'
        new File(group, 'menu.xml').text = '<menu><item/></menu>'
        group.parentFile
    }

    @Test
    void installScreen_storesAnIndividualVariant_andTestModeKeepsNothing() {
        // Snapshot of the stub's standard screen record; the install is expected to append lines
        // after it.
        def standard = erp.store('screens/4711')
        new EDPScreenHandler(erp.config).installScreen(screenFolder(), true)
        assertEquals(standard, erp.store('screens/4711'))
        new EDPScreenHandler(erp.config).installScreen(screenFolder(), false)
        // A real install appends variant 2. The language file, main.xml and menu.xml land in
        // tanftexte, tmaske and tmenueitems, with main.xml's newlines written as backslash-n so
        // that each value stays on one line.
        assertEquals(standard + '2.tstdmaske=0\n2.tprio=(65)\n2.tverzeichnis=screens/4711/std\n' +
                '2.tanftexte=title=Kunde\n2.tmaske=<screen name="Customer">\\n  <field name="yrating"/>\\n</screen>\n' +
                '2.tmenueitems=<menu><item/></menu>\n2.tgeneriert=1\n', erp.store('screens/4711'))
        // An unexpected extra file in the group makes the install throw.
        new File(tmp, 'screens/Customer/Customer/notes.txt').text = 'x'
        assertThrows(RuntimeException) { new EDPScreenHandler(erp.config).installScreen(new File(tmp, 'screens/Customer'), false) }
    }

    @Test
    void exportScreen_writesTheInstalledScreenPerGroup() {
        new EDPScreenHandler(erp.config).installScreen(screenFolder(), false)
        def out = new File(tmp, 'out')
        // Export writes one folder per group under out/Customer, so only the installed Customer
        // group appears and no Contact folder does.
        new EDPScreenHandler(erp.config).exportScreen(out, 'Customer')
        def group = new File(out, 'Customer/Customer')
        assertEquals(['Resources.language', 'main.xml', 'menu.xml'], group.list().sort() as List)
        ['Resources.language', 'main.xml', 'menu.xml'].each {
            assertEquals(new File(tmp, "screens/Customer/Customer/$it").text, new File(group, it).text)
        }
        assert !new File(out, 'Customer/Contact').exists()
        def screen = new File(erp.client, 'store/screens/4711')
        // Changing the variant's directory prefix from screens to masks makes export refuse the
        // screen as an old mask.
        screen.text = screen.text.replace('2.tverzeichnis=screens', '2.tverzeichnis=masks')
        def old = assertThrows(RuntimeException) { new EDPScreenHandler(erp.config).exportScreen(out, 'Customer') }
        assertEquals('Cannot export old masks!', old.message)
    }

    private File vartab(String text) {
        def file = new File(tmp, 'vartab.dsl')
        file.text = text
        file
    }

    @Test
    void installVartab_configuresCustomDatabase_andTestModeKeepsNothing() {
        // Each DSL line declares a database (number and name), a group (number and name) or a
        // field (name and type).
        def file = vartab('database 1001 Machines\ngroup 1 Machine\nfield ymaxspeed GZ7\n')
        def handler = new EDPVartabHandler(erp.config)
        handler.installVartab('xy', 'ab123', file, true)
        // After the test-mode run the database still has an empty name, so none of the file's
        // definitions was stored.
        assertEquals('name=\nisadditional=1\n', erp.store('databases/1001'))
        handler.installVartab('xy', 'ab123', file, false)
        // A real run stores the name, groups and field types, and tags each field with the app id
        // and vendor passed in.
        assertEquals('name=Machines\nisadditional=1\ngroup.1=Machine\nfield.ymaxspeed=GZ7\napp.ymaxspeed=ab123\nvendor.ymaxspeed=xy\n',
                erp.store('databases/1001'))
        handler.installVartab('xy', 'ab123', vartab('database 0 Kunde\nfield yrating I2\n'), false)
        // Database 0 keeps the name Customer although the file says Kunde, and isadditional is 0
        // there.
        assertEquals('name=Customer\nisadditional=0\ngroup.0=Customer\nfield.yrating=I2\napp.yrating=ab123\nvendor.yrating=xy\n',
                erp.store('databases/0'))
        // Each real install queues its database under reorg/varreorg, in install order.
        assertEquals('1001=\n0=\n', erp.store('reorg/varreorg'))
        // Another app may not claim ymaxspeed; the refused call leaves the database record
        // unchanged.
        def taken = assertThrows(EsdkException) { handler.installVartab('xy', 'other', vartab('database 1001 Renamed\nfield ymaxspeed GZ7\n'), false) }
        assert taken.message.endsWith('Field ymaxspeed belongs to app ab123')
        assert erp.store('databases/1001').startsWith('name=Machines\n')
        def unknown = assertThrows(EsdkException) { handler.installVartab('xy', 'ab123', vartab('database 7 X\n'), false) }
        assert unknown.message.endsWith('Invalid database: Could not find 7')
    }

    @Test
    void exportVartab_writesTheAppsDefinition() {
        def handler = new EDPVartabHandler(erp.config)
        handler.installVartab('xy', 'ab123', vartab('database 1001 Machines\ngroup 1 Machine\nfield ymaxspeed GZ7\n'), false)
        // A second app adds yweight to the same database.
        handler.installVartab('xy', 'other', vartab('database 1001 Machines\nfield yweight R3\n'), false)
        def out = new File(tmp, 'Machines.dsl')
        handler.exportVartab('ab123', 'Machines', out)
        // Export writes only the fields owned by ab123, so yweight from the other app is left out.
        assertEquals('database 1001 Machines\ngroup 1 Machine\nfield ymaxspeed GZ7\n', out.text)
        // A database name the store doesn't know throws.
        assertThrows(EsdkException) { handler.exportVartab('ab123', 'Unknown', out) }
    }
}
