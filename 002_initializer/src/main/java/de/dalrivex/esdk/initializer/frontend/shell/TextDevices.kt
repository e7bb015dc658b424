/*
 * Wraps System.console(), null without a terminal, as the default TextDevice.
 */
package de.dalrivex.esdk.initializer.frontend.shell

object TextDevices {
    fun defaultTextDevice(): TextDevice = ConsoleDevice(System.console())
}
