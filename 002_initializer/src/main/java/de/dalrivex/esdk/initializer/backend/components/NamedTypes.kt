/*
 * Named-types list property kept in the namedTypes directory; its pattern is a letter followed by
 * letters or digits.
 */
package de.dalrivex.esdk.initializer.backend.components

import de.dalrivex.esdk.initializer.backend.properties.AppListProperty
import de.dalrivex.esdk.initializer.backend.properties.AppPropertyWithDirectory

class NamedTypes : AppListProperty(
        "named-types",
        "Named Types",
        "_NAMED_TYPES_",
        "(\\p{L})[\\p{L}0-9]*"
), AppPropertyWithDirectory, AppComponent {
    override var directory = "namedTypes"
}
