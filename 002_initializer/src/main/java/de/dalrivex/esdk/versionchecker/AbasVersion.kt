/*
 * Parses Essentials version strings such as 2017r4n16p02 and orders them by year, release, n and
 * p.
 */
package de.dalrivex.esdk.versionchecker

/**
 * An Essentials version such as 2017r4n16p02, ordered by year, release, n and p.
 */
data class AbasVersion(val year: Int, val release: Int, val n: Int, val p: Int) : Comparable<AbasVersion> {

    override fun compareTo(other: AbasVersion) = compareValuesBy(this, other, { it.year }, { it.release }, { it.n }, { it.p })

    companion object {
        // Release is 1 to 4; n is optional, and p can only follow n.
        private val pattern = "(\\d{4})r([1-4])(?:n(\\d{2})(?:p(\\d{2}))?)?".toRegex()

        fun from(version: String): AbasVersion {
            val groups = (pattern.matchEntire(version) ?: throw IllegalArgumentException("Invalid version `$version`.")).groupValues
            // A missing n or p becomes -1, so 2017r4 sorts below 2017r4n00.
            return AbasVersion(groups[1].toInt(), groups[2].toInt(), groups[3].toIntOrNull() ?: -1, groups[4].toIntOrNull() ?: -1)
        }
    }
}
