package de.dalrivex.esdk.initializer.frontend.shell

import java.io.PrintWriter
import java.io.Reader

/**
 * Text input and output the shell frontend talks through.
 */
abstract class TextDevice {
    abstract fun printf(fmt: String, vararg params: Any): TextDevice

    abstract fun readLine(string: String): String

    abstract fun readPassword(): CharArray

    abstract fun reader(): Reader

    abstract fun writer(): PrintWriter
}
