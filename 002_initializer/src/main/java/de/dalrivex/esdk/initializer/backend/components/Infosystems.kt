/*
 * Infosystem list property kept in the IS directory; its pattern takes IS or is, an uppercase code
 * and a name, e.g. IS.OW1.TEST.
 */
package de.dalrivex.esdk.initializer.backend.components

import de.dalrivex.esdk.initializer.backend.properties.AppListProperty
import de.dalrivex.esdk.initializer.backend.properties.AppPropertyWithDirectory

class Infosystems : AppListProperty(
        "infosystems",
        "Infosystems",
        "_INFOSYSTEMS_",
        "(IS|is)\\.([A-Z0-9]+)\\.([A-Z0-9.\\-_]+)",
        "e.g. IS.OW1.TEST"
), AppPropertyWithDirectory, AppComponent {

    override var directory = "IS"

}
