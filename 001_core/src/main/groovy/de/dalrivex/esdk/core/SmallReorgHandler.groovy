/*
 * Contract with one method, smallreorg, taking the client identifier.
 */
package de.dalrivex.esdk.core

interface SmallReorgHandler {
    void smallreorg(final String clientId)
}
