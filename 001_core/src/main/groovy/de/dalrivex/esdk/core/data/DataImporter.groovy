/*
 * Declares importData over a list of files, with a test mode flag.
 */
package de.dalrivex.esdk.core.data

interface DataImporter {
    void importData(List<File> files, boolean testmode)
}
