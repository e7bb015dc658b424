/*
 * Contract of four transfer steps, each given the mandant directory; only the environment transfer
 * also takes credentials.
 */
package de.dalrivex.esdk.core.transfer

interface Transferer {
    void transferMandantdirEnv(File mandantDir, String user, String pass)
    void transferFOPtxt(File mandantDir)
    void transferLogProps(File mandantDir)
    void transferFiles(File mandantDir)
}
