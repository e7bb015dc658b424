/*
 * Version property checked on assignment first by regex and then by AbasVersion parsing. The
 * default is 2017r4n16p02.
 */
package de.dalrivex.esdk.initializer.backend.properties

import de.dalrivex.esdk.versionchecker.AbasVersion

class EssentialsVersion : AppProperty("essentials-version",
        "abas Essentials Version used for development",
        "_ABAS_ESSENTIALS_VERSION_",
        "[ovn]?[\\d]{4}r[1-4](n[\\d]{2}(p[\\d]{2})?)?",
        "e.g. 2017r4n16p02 or 2018r4n13") {

    override var value: String = "2017r4n16p02"
        set(value) {
            if (!value.matches(regex.toRegex())) {
                throw Exception("Invalid abas Essentials Version `$value`.\n$documentationLink")
            }
            // Strips one leading o, v or n, so v2018r4n13 is parsed as 2018r4n13.
            val versionString = value.replace("^[ovn]".toRegex(), "")
            // parsed only to validate the version string
            AbasVersion.from(versionString)
            field = value
        }

}
