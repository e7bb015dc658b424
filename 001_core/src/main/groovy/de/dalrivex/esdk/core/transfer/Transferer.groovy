/*
 * Contract of four transfer steps into the client: FOP entries, logging properties, mandantdir.env
 * settings and files; only the mandantdir.env transfer also takes the home directory and client id.
 */
package de.dalrivex.esdk.core.transfer

interface Transferer {
    void transferMandantdirEnv(File mandantdirEnv, String homeDir, String clientID)
    void transferFOPtxt(File fopJson)
    void transferLogProps(File logPropFile)
    void transferFiles(File filesFolder)
}
