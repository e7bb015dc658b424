package de.dalrivex.esdk.initializer.backend.properties

/**
 * Starts with a lowercase letter and ends with a letter or digit, e.g. "de.dalrivex.app".
 */
class NameSpace : AppProperty(
        name = "name-space",
        description = "ESDK App Namespace (= java package name)",
        replacementString = "_NAME_SPACE_",
        regex = "[a-z][a-z0-9.]*[a-z0-9]"
)
