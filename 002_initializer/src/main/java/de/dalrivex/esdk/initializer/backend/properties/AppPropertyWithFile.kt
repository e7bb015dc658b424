/*
 * Gives an implementing property mutable file and content strings alongside its value.
 */
package de.dalrivex.esdk.initializer.backend.properties

interface AppPropertyWithFile {
    var file: String
    var content: String
}
