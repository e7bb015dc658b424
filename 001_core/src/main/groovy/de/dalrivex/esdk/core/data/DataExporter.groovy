/*
 * Declares exportData, given an export file and a data directory path.
 */
package de.dalrivex.esdk.core.data

interface DataExporter {
    void exportData(File exportFile, String dataDir)
}
