/*
 * Implements TextDevice on top of a given reader and writer instead of a console, so prompts and
 * answers can be driven by streams.
 */
package de.dalrivex.esdk.initializer.frontend.shell

import java.io.BufferedReader
import java.io.PrintWriter
import java.io.Reader

class CharacterDevice(private val reader: BufferedReader, private val writer: PrintWriter) : TextDevice() {
    override fun printf(fmt: String, vararg params: Any): TextDevice {
        writer.printf(fmt, *params)
        return this
    }

    /**
     * The prompt is written only after the answer has been read, together with that answer, which
     * leaves a console-like transcript on the writer.
     */
    override fun readLine(string: String): String {
        val answer = reader.readLine()
        printf("%s", "$string$answer\n")
        return answer
    }

    override fun readPassword() = reader.readLine().toCharArray()

    override fun reader(): Reader = reader

    override fun writer(): PrintWriter = writer
}
