/*
 * Enumerations list property kept in the enums directory; its pattern is a letter followed by
 * letters or digits.
 */
package de.dalrivex.esdk.initializer.backend.components

import de.dalrivex.esdk.initializer.backend.properties.AppListProperty
import de.dalrivex.esdk.initializer.backend.properties.AppPropertyWithDirectory

class Enums : AppListProperty(
        "enums",
        "Enumerations",
        "_ENUMS_",
        "(\\p{L})[\\p{L}0-9]*"
), AppPropertyWithDirectory, AppComponent {
    override var directory = "enums"
}
