/*
 * Holds a list-valued property as a bracketed string of quoted entries. Assigning value splits the
 * input into entries, checks each one against regex rather than the whole string, and stores the
 * normalised text built by joinToString. isEmpty counts the entries via splitToList.
 */
package de.dalrivex.esdk.initializer.backend.properties

abstract class AppListProperty(
        override val name: String,
        override val description: String,
        override val replacementString: String,
        override val regex: String = "",
        override val placeholder: String = ""
) : AppProperty(name, description, replacementString, regex, placeholder) {

    override fun isEmpty() = splitToList(value).isEmpty()

    override var value: String = "[]"
        set(value) {
            // Replaces the base setter, so regex applies per entry. For example, `[a, "b"]` splits
            // to a and b and is stored as `[ "a", "b" ]`.
            val list = splitToList(value)
            val invalidValues = ArrayList<String>()
            list.forEach {
                if (!it.matches(regex.toRegex())) {
                    invalidValues.add(it)
                }
            }
            // Invalid entries are collected first, so one exception names every offending entry.
            if (invalidValues.isNotEmpty()) {
                throw Exception("Invalid values `${invalidValues.joinToString()}` for property `$name`. Each value must match `$regex`.\n$documentationLink")
            }
            field = joinToString(list)
        }

    companion object {
        fun joinToString(list: List<String>): String {
            if (list.isEmpty()) {
                return "[]"
            }
            var string = "[ "
            list.forEachIndexed { index, entry ->
                string += if (index == list.lastIndex) "\"${entry}\"" else "\"${entry}\", "
            }
            return "$string ]"
        }

        fun splitToList(string: String): List<String> {
            if (string == "[]") {
                return emptyList()
            }
            // Brackets, whitespace and quotes are removed anywhere in the text, so entries can
            // never contain those characters.
            val cleanString = string.replace("[\\[\\]\\s\"]".toRegex(), "")
            if (cleanString.isEmpty()) {
                return emptyList()
            }
            return cleanString.split(",")
        }
    }
}
