/*
 * Declares checkPreconditions, given a list of tasks such as version=... or workDirs=....
 */
package de.dalrivex.esdk.core.hooks

interface PreconditionInspector {
    void checkPreconditions(List<String> tasks)
}
