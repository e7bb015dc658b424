package de.dalrivex.esdk.initializer.backend.components

import kotlin.reflect.KClass

/**
 * One value of an interactive component entry: its key, the type it is converted to and the regex it must match.
 */
data class TypeExpression(val key: String, val type: KClass<*>, val regex: Regex)
