package de.dalrivex.esdk.initializer.backend.environment

/**
 * Marks a property taken from the environment: it is never prompted for.
 */
interface EnvironmentProperty
