/*
 * Contract for installing or exporting a vartab, with both operations taking a config file.
 */
package de.dalrivex.esdk.core.vartab

interface VartabHandler {
    void installVartab(String fileName, String targetDirectory, File configFile, boolean install)
    void exportVartab(String name, String label, File configFile)
}
