/*
 * Base for initializer properties. Each one carries a name, description, replacement token,
 * optional regex and placeholder, plus a string value that is checked when assigned. Subclasses
 * override value or isEmpty to change validation.
 */
package de.dalrivex.esdk.initializer.backend.properties

abstract class AppProperty(
        open val name: String,
        open val description: String,
        open val replacementString: String,
        open val regex: String = "",
        open val placeholder: String = ""
) {
    override fun toString(): String = name

    open var value: String = ""
        set(value) {
            // An empty regex accepts any value; otherwise the whole string must match.
            if (regex.isNotEmpty()) {
                if (!value.matches(regex.toRegex())) {
                    throw Exception("Invalid value `$value` for property `$name`. Value must match `$regex`.\n$documentationLink")
                }
            }
            field = value
        }

    open fun isEmpty() = value.isEmpty()

    private val documentationBaseUrl = "https://docs.initializer.example/en/esdk-project-initializer/#_option_"

    val documentationLink: String
        get() = "Documentation for this property can be found here: $documentationBaseUrl${name.replace("-", "_")}"
}
