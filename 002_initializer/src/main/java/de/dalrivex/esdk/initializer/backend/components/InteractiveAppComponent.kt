/*
 * Contract for components that gather rows of typed values: typeExpressions defines the columns,
 * addPairs stores a row in pairsList, and validate checks each value.
 */
package de.dalrivex.esdk.initializer.backend.components

import de.dalrivex.esdk.initializer.backend.properties.AppProperty

/**
 * non lateinit property [typeExpressions].
 */
interface InteractiveAppComponent : AppComponent {

    var typeExpressions: List<TypeExpression>

    fun addPairs(values: List<Any>)

    var pairsList: List<List<Pair<String, Any>>>

    fun validate(property: AppProperty, value: String, typeExpression: TypeExpression): String {
        // The whole value must match. On a mismatch the exception names the value, its key and the
        // property's documentation link.
        if (!value.matches(typeExpression.regex)) {
            throw Exception("Invalid value `$value` for `${typeExpression.key}`.\n${property.documentationLink}")
        }
        return value
    }

}
