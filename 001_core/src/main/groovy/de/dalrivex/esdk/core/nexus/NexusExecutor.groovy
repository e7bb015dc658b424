/*
 * Contract with two separate operations, publishing client jars and homedir jars; nothing here
 * fixes an order between them.
 */
package de.dalrivex.esdk.core.nexus

interface NexusExecutor {
    void publishClientJars()
    void publishHomedirJars()
}
