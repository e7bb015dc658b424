/*
 * Contract for exporting the named key sets into an output directory given as a path string.
 */
package de.dalrivex.esdk.core.keys

interface KeysExporter {
    void exportKeys(List<String> keySets, String outputDirectory)
}
