package de.dalrivex.esdk.initializer.frontend.shell

import java.io.Console
import java.io.PrintWriter
import java.io.Reader

/**
 * TextDevice on the system console, which is null when the process has no interactive terminal.
 */
class ConsoleDevice(val console: Console?) : TextDevice() {
    override fun printf(fmt: String, vararg params: Any): TextDevice {
        console!!.printf(fmt, *params)
        return this
    }

    override fun readLine(string: String): String = console!!.readLine("%s", string) ?: ""

    override fun readPassword(): CharArray = console!!.readPassword()

    override fun reader(): Reader = console!!.reader()

    override fun writer(): PrintWriter = console!!.writer()
}
