/*
 * Declares one operation for exporting an infosys, which takes a user name and a password.
 */
package de.dalrivex.esdk.core.is

interface InfosysExporter {
    void exportInfosys(String user, String password)
}
