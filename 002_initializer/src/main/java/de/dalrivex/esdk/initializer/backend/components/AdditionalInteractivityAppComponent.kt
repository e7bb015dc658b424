/*
 * Marker interface with no members; JsonAppComponent implements it.
 */
package de.dalrivex.esdk.initializer.backend.components

interface AdditionalInteractivityAppComponent
