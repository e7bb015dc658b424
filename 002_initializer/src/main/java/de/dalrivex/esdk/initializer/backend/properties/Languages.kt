/*
 * Holds the languages property as a string of one-character language codes. The setter accepts
 * either comma-separated language names, which are mapped through the companion table, or the
 * codes themselves. It stores the result only if it matches a regex built from that same table's
 * codes.
 */
package de.dalrivex.esdk.initializer.backend.properties

class Languages : AppProperty(
        name = "languages",
        description = "Languages",
        replacementString = "_LANGUAGES_",
        regex = buildRegex()
) {
    override var value: String = "DA" // default value
        set(value) {
            // comma separated language names are mapped to their codes, otherwise codes are expected
            val buildValue = if (value.contains(",")) {

                var buildValue = ""

                value.split(",").forEach {
                    // The lookup uses the trimmed name and is case-sensitive. Any unknown name
                    // throws at once, so "German, English" becomes "DE" but "german, English"
                    // fails.
                    buildValue += (languages[it.trim()]
                            ?: throw Exception("Invalid language ${it.trim()}."))
                }

                buildValue
            } else {
                // Codes may be spaced, so "D E" becomes "DE".
                value.replace("\\s".toRegex(), "")
            }

            // The regex is an alternation of all codes repeated one or more times. Every character
            // must therefore be a known code: "DE7" passes, "D1" fails.
            if (buildValue.matches(regex.toRegex())) {
                field = buildValue
            } else {
                throw Exception("Invalid value `$value` for property `$name`. Language must be configurable in abas ERP.\n$documentationLink")
            }
        }

    companion object {

        /**
         * Filled only by initLanguages. Its values are both the name-to-code mapping and the
         * source of the allowed codes.
         */
        private val languages: MutableMap<String, String> = mutableMapOf()

        private fun initLanguages() {
            languages["German"] = "D"
            languages["English"] = "E"
            languages["French"] = "F"
            languages["Spanish"] = "S"
            languages["Italian"] = "I"
            languages["Polish"] = "P"
            languages["Russian"] = "R"
            languages["Hungarian"] = "U"
            languages["Czech"] = "C"
            languages["Turkish"] = "T"
            languages["American English"] = "A"
            languages["Romanian"] = "O"
            languages["Indonesian"] = "B"
            languages["Dutch"] = "N"
            languages["Macedonian"] = "M"
            languages["Bulgarian"] = "X"
            languages["Serbian"] = "Y"
            languages["Slovenian"] = "L"
            languages["Slovakian"] = "W"
            languages["Portuguese"] = "G"
            languages["Chinese simplified"] = "Q"
            languages["Chinese traditional"] = "H"
            languages["Greek"] = "Z"
            languages["Thai"] = "K"
            languages["Arabic"] = "V"
            languages["Persian"] = "J"
            languages["Vietnamese"] = "9"
            languages["Urdu"] = "8"
            languages["Japanese"] = "7"
        }

        private fun buildRegex(): String {
            // The table must be filled before the loop, since the regex is built only from its
            // values.
            initLanguages()
            var regex = "("
            languages.forEach { _, u ->
                regex += "$u|"

            }

            // Removes the trailing "|". For codes D and E, "(D|E|" becomes "(D|E", then "(D|E)+".
            regex = regex.dropLast(1)
            regex += ")"

            return regex + "+"
        }
    }
}
