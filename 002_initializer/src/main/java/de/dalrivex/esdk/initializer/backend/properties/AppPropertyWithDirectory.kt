/*
 * Gives an implementing property a mutable directory string alongside its value.
 */
package de.dalrivex.esdk.initializer.backend.properties

interface AppPropertyWithDirectory {
    var directory: String
}
