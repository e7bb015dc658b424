/*
 * Declares one operation for exporting an infosys, given its name and a target directory.
 */
package de.dalrivex.esdk.core.is

interface InfosysExporter {
    void exportInfosys(String infosysName, String targetDir)
}
