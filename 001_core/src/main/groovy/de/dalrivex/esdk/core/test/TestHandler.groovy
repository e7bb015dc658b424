/*
 * Declares an empty type with no methods, so implementers take on no required behavior.
 */
package de.dalrivex.esdk.core.test

interface TestHandler {
}
