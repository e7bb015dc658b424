/*
 * Entry point: Arguments.parse fills the Initializer or exits, and then the project is built in
 * the chosen directory and reported; any build failure prints its message and the usage text, then
 * exits with status 1.
 */
package de.dalrivex.esdk.initializer.frontend.shell

/**
 * Build a project based on command line arguments.
 */
class CommandLineInitializer {

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val initializer = Arguments.parse(args)

            @Suppress("TooGenericExceptionCaught")
            try {
                val project = initializer.build(initializer.directory.absolutePath)
                println("\nSuccessfully generated project `${project.name}` in ${project.absolutePath}")
            } catch (e: Exception) {
                println(e.message)
                Arguments.showUsageAndExit(1)
            }
        }
    }
}
