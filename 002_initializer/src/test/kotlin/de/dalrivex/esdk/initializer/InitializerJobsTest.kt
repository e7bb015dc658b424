/*
 * Mostly end-to-end tests that start the built initializer jar in a child JVM and check its exit
 * status, output and generated files; one test runs the interactive path in-process. The build
 * must set the system properties initializer.jar, esdk.metadata.url and initializer.metadata.url.
 * Each test gets its own temporary directory.
 */
package de.dalrivex.esdk.initializer

import de.dalrivex.esdk.initializer.frontend.shell.Arguments
import de.dalrivex.esdk.initializer.frontend.shell.CharacterDevice
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import java.io.PrintWriter
import java.io.StringReader
import java.io.StringWriter

class InitializerJobsTest {

    /**
     * JUnit creates a new temporary directory for each test and deletes it afterwards.
     */
    @TempDir
    lateinit var dir: File

    /**
     * Returns the exit status together with stdout and stderr merged.
     */
    private fun run(vararg args: String): Pair<Int, String> {
        // Uses the test's own Java runtime; an unset metadata property is passed on as the literal
        // text "null".
        val command = listOf(File(System.getProperty("java.home"), "bin/java").path,
            "-Desdk.metadata.url=" + System.getProperty("esdk.metadata.url"),
            "-Dinitializer.metadata.url=" + System.getProperty("initializer.metadata.url"),
            "-jar", System.getProperty("initializer.jar")) + args
        val process = ProcessBuilder(command).redirectErrorStream(true).redirectInput(ProcessBuilder.Redirect.PIPE).start()
        // Closing stdin gives the child end of input at once; with piped streams System.console()
        // is null, which leads to the "Could not get console" message.
        process.outputStream.close()
        // Output is read to the end before waitFor, so the child cannot block on a full pipe.
        val output = process.inputStream.bufferedReader().readText()
        return process.waitFor() to output
    }

    /**
     * Values for every required option; index 3 holds the app-id value "ab123".
     */
    private val allOptions = arrayOf("--app-name", "myApp", "--app-id", "ab123", "--vendor-id", "xy",
        "--name-space", "de.test.app", "--essentials-version", "2018r4n13", "--essentials-versions", "2017r4n00-2018r4n13",
        "--languages", "DE", "--esdk-version", "0.14.0", "--enums", "Color,Size", "--infosystems", "IS.OW1.TEST",
        "--named-types", "Kind")

    @Test
    fun usage() {
        val (status, output) = run("-h")
        assertEquals(0, status)
        assertTrue(output.contains("usage: ./init-project") && output.contains("--app-id <app-id>"), output)
        val (unknownStatus, unknownOutput) = run("--foo")
        assertEquals(1, unknownStatus)
        // An unknown option fails with status 1, its message first and the usage after it.
        assertTrue(unknownOutput.startsWith("Unknown option: --foo") && unknownOutput.contains("usage: ./init-project"), unknownOutput)
    }

    @Test
    fun version() {
        val (status, output) = run("-v")
        assertEquals(0, status)
        assertEquals("ESDK Project Initializer Version: 1.0.0\n" +
            "A newer version of the ESDK Project Initializer is available: 1.1.0\n" +
            "https://registry.vendor.example/repository/maven-public/initializer/shell/1.1.0/shell-1.1.0.zip\n", output)
    }

    @Test
    fun nonInteractiveGeneration() {
        // --data and --event-registration take no value; the checks below expect data.json and
        // fop.json to be written.
        val (status, output) = run("-d", dir.path, *allOptions, "--data", "--event-registration")
        assertEquals(0, status, output)
        val project = File(dir, "myApp")
        assertTrue(output.contains("Successfully generated project `myApp` in ${project.absolutePath}"), output)
        val build = File(project, "build.gradle").readText()
        listOf("version \"0.14.0\"", "group = \"de.test.app\"", "vendorId = \"xy\"", "appId = \"ab123\"",
            "essentialsVersion = \"2018r4n13\"", "essentialsVersions = [ \"2017r4n00-2018r4n13\" ]", "languages = \"DE\"",
            "infosystems = [ \"IS.OW1.TEST\" ]", "enums = [ \"Color\", \"Size\" ]", "namedTypes = [ \"Kind\" ]",
            "data = [ \"data.json\" ]", "fopTxt = [ \"fop.json\" ]").forEach { assertTrue(build.contains(it), it) }
        assertTrue(!build.contains("_"), build)
        assertEquals("rootProject.name = \"myApp\"\n", File(project, "settings.gradle").readText())
        // data.json goes into data/ and fop.json into the project root.
        assertTrue(File(project, "data/data.json").isFile && File(project, "fop.json").isFile)
        listOf("enums", "IS", "namedTypes").forEach { assertTrue(File(project, it).isDirectory, it) }
    }

    @Test
    fun missingOptionWithoutConsoleAndInvalidValue() {
        // Only the app name is given and no console exists, so the missing app-id cannot be
        // prompted for.
        val (status, output) = run("-d", dir.path, "--app-name", "myApp")
        assertEquals(1, status)
        assertTrue(output.startsWith("Missing required option app-id.\n" +
            "Could not get console. Is the initializer run in a non-interactive TTY?\nusage: ./init-project"), output)
        val options = allOptions.copyOf()
        // "AB" breaks [a-z0-9]{5}, both by its capitals and its length.
        options[3] = "AB"
        val (invalidStatus, invalidOutput) = run("-d", dir.path, *options)
        assertEquals(1, invalidStatus)
        assertTrue(invalidOutput.startsWith("Invalid value `AB` for property `app-id`. Value must match `[a-z0-9]{5}`."), invalidOutput)
        // A failed validation leaves nothing behind on disk.
        assertTrue(!File(dir, "myApp").exists())
    }

    @Test
    fun interactiveGeneration() {
        // One answer per line. The first "AB" is refused and the App ID prompt repeats, as checked
        // further down. Empty lines take what the prompt offers; the expected values below show
        // the results, for example essentialsVersion 2017r4n16p02 and an empty namedTypes.
        val answers = listOf("myApp", "AB", "ab123", "xy", "de.test.app", "", "2017r4n00-2018r4n13", "German, English",
            "", "Color, Size", "IS.OW1.TEST", "",
            "maybe", "y", "2", "1", "customer", "id, name", "", "", "Y", "3", "1", "part", "[id]", "[pos]", "", "n",
            "y", "Customer", "Customer", "new", "ScreenEnter", "*", "Head", "java:de.test.app.Enter@ab123", "")
        val out = StringWriter()
        // Same parser as the jar, but fed from a string with output kept in memory; the result is
        // the Initializer to build.
        val initializer = Arguments.parse(arrayOf("-d", dir.path),
            CharacterDevice(StringReader(answers.joinToString("\n") + "\n").buffered(), PrintWriter(out, true)))
        val project = initializer.build(initializer.directory.path)
        assertTrue(out.toString().contains("App ID: AB\nApp ID: ab123"), out.toString())
        val build = File(project, "build.gradle").readText()
        listOf("appId = \"ab123\"", "essentialsVersion = \"2017r4n16p02\"", "languages = \"DE\"", "version \"0.14.3\"",
            "enums = [ \"Color\", \"Size\" ]", "namedTypes = []", "data = [ \"data.json\" ]", "fopTxt = [ \"fop.json\" ]")
            .forEach { assertTrue(build.contains(it), it) }
        // Whitespace is stripped so that JSON formatting does not affect the checks.
        val data = File(project, "data/data.json").readText().replace("\\s".toRegex(), "")
        assertTrue(data.contains("\"dbnr\":2,\"grnr\":1,\"identifier\":\"customer\",\"headfields\":[\"id\",\"name\"],\"tablefields\":[]"), data)
        assertTrue(data.contains("\"identifier\":\"part\""), data)
        val fop = File(project, "fop.json").readText().replace("\\s".toRegex(), "")
        // Stored values differ from the answers: names in parentheses, "new" as "neu",
        // "ScreenEnter" as "maskein".
        assertTrue(fop.contains("\"databaseName\":\"(Customer)\",\"groupName\":\"(Customer)\",\"editorMode\":\"neu\",\"event\":\"maskein\""), fop)
        assertTrue(fop.contains("\"key\":\"*\",\"isContinue\":\"[C]\""), fop)
    }
}
