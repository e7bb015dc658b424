/*
 * Contract for installing a vartab from a file or exporting a table's vartab into a file.
 */
package de.dalrivex.esdk.core.vartab

interface VartabHandler {
    void installVartab(String vendorId, String appId, File vartabFile, boolean testMode)
    void exportVartab(String appId, String tableName, File targetFile)
}
