/*
 * Declares checkPreconditions, given a list of inspector names.
 */
package de.dalrivex.esdk.core.hooks

interface PreconditionInspector {
    void checkPreconditions(List<String> inspectors)
}
