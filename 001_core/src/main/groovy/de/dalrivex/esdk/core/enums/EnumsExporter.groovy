/*
 * Declares exportEnums, taking enum names and an output directory path.
 */
package de.dalrivex.esdk.core.enums

interface EnumsExporter {
    void exportEnums(List<String> enums, String outDir)
}
