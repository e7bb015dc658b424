/*
 * Converts between a map-valued property's string form and a map from keys to priority lists.
 * toMap validates the whole string against regex, then finds the priority lists and the keys in
 * two separate left-to-right scans and pairs them by position. toString writes a map back in the
 * same bracketed, quoted form. isEmpty parses value on every call.
 */
package de.dalrivex.esdk.initializer.backend.properties

import java.util.regex.Pattern

abstract class AppMapProperty(
        override val name: String,
        override val description: String,
        override val replacementString: String, override val regex: String = "",
        override val placeholder: String = ""
) : AppProperty(name, description, replacementString, regex, placeholder) {
    companion object {
        fun toMap(value: String, regex: String): Map<String, List<String>> {
            val map = LinkedHashMap<String, List<String>>()
            // An empty string, `[:]`, or brackets holding only whitespace give an empty map and
            // skip the regex check.
            if (value.isEmpty() || value == "[:]" || value.matches("\\[(\\s)*]".toRegex())) {
                return map
            }

            if (!value.matches(regex.toRegex())) {
                throw Exception("Invalid value `$value`.")
            }

            val normalizedValue = value.drop(1).dropLast(1).trim()
            // Matches bracketed, comma-separated lists of single letters A to J, each optionally
            // quoted. Quotes and the outer brackets are stripped below.
            val prioritiesPattern = Pattern.compile("\\[( )?(\")?[A-J](\")?(,( )?(\")?[A-J](\")?)*( )?]")
            val priorities = ArrayList<List<String>>()
            val prioritiesMatcher = prioritiesPattern.matcher(normalizedValue)
            while (prioritiesMatcher.find()) {
                val group = prioritiesMatcher.group()
                val priorityGroup = group.drop(1).dropLast(1).replace("\"".toRegex(), "").trim()
                val priority = ArrayList<String>()
                priorityGroup.split(",").forEach {
                    priority.add(it.trim())
                }
                priorities.add(priority)
            }

            // Matches keys of the form letters:letters, optionally quoted and followed by a colon.
            // Dropping that colon and the quotes gives the map key.
            val tablePattern = Pattern.compile("(\")?((\\p{L})[\\p{L}0-9]*):((\\p{L})[\\p{L}0-9]*)(\")?( )?:")
            val tables = ArrayList<String>()
            val tableMatcher = tablePattern.matcher(normalizedValue)
            while (tableMatcher.find()) {
                val group: String = tableMatcher.group()
                val tableGroup = group.dropLast(1).replace("\"".toRegex(), "").trim()
                tables.add(tableGroup)
            }

            // The i-th key gets the i-th list. For example, `["Tab:Col" : ["A", "B"]]` gives
            // Tab:Col mapped to [A, B].
            for (i in 0 until (tables.size)) {
                map[tables[i]] = priorities[i]
            }

            return map
        }

        fun toString(map: Map<String, List<String>>): String {
            if (map.isEmpty()) {
                return "[:]"
            }
            // For {K=[A, B]}, this builds `["K" : ["A", "B"`, trims the trailing ", ", then
            // appends "], ". The final trim and closing bracket give `["K" : ["A", "B"]]`.
            var string = "["
            map.forEach { (key, value) ->
                string += "\"" + key + "\" : ["
                value.forEach {
                    string += "\"${it}\", "
                }
                string = string.dropLast(2)
                string += "], "
            }
            string = string.dropLast(2)
            return "$string]"
        }
    }

    override fun isEmpty() = toMap(value, regex).isEmpty()
}
