/*
 * Unit tests for the parsing and validation done by property setters, and for both version
 * comparators; no files are written.
 */
package de.dalrivex.esdk.initializer

import de.dalrivex.esdk.initializer.backend.components.Enums
import de.dalrivex.esdk.initializer.backend.properties.AppListProperty
import de.dalrivex.esdk.initializer.backend.properties.EssentialsVersion
import de.dalrivex.esdk.initializer.backend.properties.EssentialsVersions
import de.dalrivex.esdk.initializer.backend.properties.Languages
import de.dalrivex.esdk.initializer.frontend.shell.Version
import de.dalrivex.esdk.versionchecker.AbasVersion
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class PropertyRulesTest {

    @Test
    fun listParsing() {
        // Quotes are optional, spaces are trimmed, and "[ ]" gives an empty list.
        assertEquals(listOf("a", "b"), AppListProperty.splitToList("[ \"a\", b ]"))
        assertEquals(emptyList<String>(), AppListProperty.splitToList("[ ]"))
        val enums = Enums()
        enums.value = "Color, \"Size\""
        // The setter normalizes input to the bracketed, quoted list form.
        assertEquals("[ \"Color\", \"Size\" ]", enums.value)
        val error = assertThrows(Exception::class.java) { enums.value = "1bad, Good, _x" }
        // The message names only the failing entries, 1bad and _x, not Good.
        assertTrue(error.message!!.startsWith("Invalid values `1bad, _x` for property `enums`."), error.message)
        // A rejected value leaves the previous value in place.
        assertEquals("[ \"Color\", \"Size\" ]", enums.value)
    }

    @Test
    fun languageParsing() {
        val languages = Languages()
        languages.value = "German, American English"
        // Two language names give the two letters "DA".
        assertEquals("DA", languages.value)
        languages.value = "D E"
        // Spaces between codes are dropped.
        assertEquals("DE", languages.value)
        assertEquals("Invalid language Klingon.", assertThrows(Exception::class.java) { languages.value = "German, Klingon" }.message)
        assertThrows(Exception::class.java) { languages.value = "DQX1" }
        assertThrows(Exception::class.java) { languages.value = "" }
        // Unknown names, bad codes and empty input are all refused, and the last valid value
        // stays.
        assertEquals("DE", languages.value)
    }

    @Test
    fun versionRanges() {
        val ranges = EssentialsVersions()
        ranges.value = "2017r4n00-2017r4n17, 2018r1-2018r1"
        // A range from a version to the same version is allowed.
        assertEquals("[ \"2017r4n00-2017r4n17\", \"2018r1-2018r1\" ]", ranges.value)
        val error = assertThrows(Exception::class.java) { ranges.value = "2018r1-2017r4, 2017r4, 2017r1-2017r2" }
        // The message lists the reversed range and the entry without a dash, but not the valid
        // third one.
        assertTrue(error.message!!.startsWith("Invalid abas Essentials Version Ranges `2018r1-2017r4, 2017r4`."), error.message)
        val version = EssentialsVersion()
        // A leading "v" is accepted and kept as given.
        version.value = "v2018r4n13"
        // Release 5 is refused, as AbasVersion allows only r1 to r4.
        assertThrows(Exception::class.java) { version.value = "2018r5" }
        assertEquals("v2018r4n13", version.value)
    }

    @Test
    fun versionComparison() {
        assertTrue(AbasVersion.from("2017r4n16p02") < AbasVersion.from("2017r4n16p03"))
        assertTrue(AbasVersion.from("2017r4n16p02") < AbasVersion.from("2017r4n17"))
        // A missing n counts as -1, so it sorts below n00.
        assertTrue(AbasVersion.from("2017r4") < AbasVersion.from("2017r4n00"))
        assertTrue(AbasVersion.from("2018r1") > AbasVersion.from("2017r4n99p99"))
        assertEquals(AbasVersion.from("2018r4n13"), AbasVersion.from("2018r4n13"))
        assertThrows(IllegalArgumentException::class.java) { AbasVersion.from("2018") }
        assertTrue(Version("1.10.0") > Version("1.9.2"))
        assertTrue(Version("1.0") < Version("1.0.1"))
        // Missing parts count as 0, so 1.0 equals 1.0.0.
        assertEquals(0, Version("1.0").compareTo(Version("1.0.0")))
        // A part that is not a number counts as 0.
        assertTrue(Version("unspecified") < Version("0.0.1"))
    }
}
