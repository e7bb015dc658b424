/*
 * Validates and stores a list of abas Essentials version ranges, each two versions joined by a
 * hyphen. The setter splits the input, collects every bad entry, and rejects the whole value if
 * any exist.
 */
package de.dalrivex.esdk.initializer.backend.properties

import de.dalrivex.esdk.versionchecker.AbasVersion

class EssentialsVersions : AppListProperty(
        name = "essentials-versions",
        description = "Essentials Version Ranges",
        replacementString = "_ESSENTIALS_VERSIONS_",
        regex = "[\\d]{4}r[1-4](n[\\d]{2}(p[\\d]{2})?)?-[\\d]{4}r[1-4](n[\\d]{2}(p[\\d]{2})?)?",
        placeholder = "e.g. 2017r4n00-2017r4n17"
) {
    override var value: String = "[]" // emptyList that is joined
        set(essentialsVersions) {
            val splitEVs = splitToList(essentialsVersions)
            val invalidValues = mutableListOf<String>()
            splitEVs.forEach {
                val ranges = it.split("-")
                // The regex test must come first: it guarantees the hyphen split yields two parts
                // before indexing. For example, "2017r4n17-2017r4n00" passes the regex but fails
                // because the first version is greater.
                if (!it.matches(regex.toRegex()) || AbasVersion.from(ranges[0]) > AbasVersion.from(ranges[1])) {
                    invalidValues += it
                }
            }

            // All bad entries are reported together, so one exception lists them all.
            if (invalidValues.isNotEmpty()) {
                throw Exception("Invalid abas Essentials Version Ranges `${invalidValues.joinToString()}`. " +
                        "Only valid abas Essentials Versions are allowed. " +
                        "First specified version must be less or equal to other specified version in each range.\n$documentationLink")
            }
            field = joinToString(splitEVs)
        }

}
