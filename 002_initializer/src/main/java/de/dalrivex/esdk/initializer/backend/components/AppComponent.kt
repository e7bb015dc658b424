/*
 * Marker interface with no members; implemented by Enums, Infosystems, NamedTypes and
 * InteractiveAppComponent.
 */
package de.dalrivex.esdk.initializer.backend.components

interface AppComponent
