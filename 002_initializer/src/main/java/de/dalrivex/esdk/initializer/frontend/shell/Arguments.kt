/*
 * Turns the command-line arguments into a filled-in Initializer. parse registers one long option
 * for each default property of a new Initializer, plus the dir, version and help options, all in
 * the shared options set. It then parses the arguments, and initializeAll gives each property a
 * value, either from its option or by prompting through a TextDevice. Prompts are built by
 * makeConsoleInputMessage, and each read is wrapped in repeat, which reruns a step after any
 * exception and exits with status 1 after ten failures. showUsageAndExit prints from the same
 * options set, so it lists property options only after parse has registered them.
 */
package de.dalrivex.esdk.initializer.frontend.shell

import de.dalrivex.esdk.initializer.backend.Initializer
import de.dalrivex.esdk.initializer.backend.components.AdditionalInteractivityAppComponent
import de.dalrivex.esdk.initializer.backend.components.AppComponent
import de.dalrivex.esdk.initializer.backend.components.InteractiveAppComponent
import de.dalrivex.esdk.initializer.backend.components.JsonAppComponent
import de.dalrivex.esdk.initializer.backend.environment.EnvironmentProperty
import de.dalrivex.esdk.initializer.backend.properties.AppListProperty
import de.dalrivex.esdk.initializer.backend.properties.AppProperty

import java.io.File
import java.io.PrintWriter
import java.util.jar.JarFile

import org.apache.commons.cli.CommandLine
import org.apache.commons.cli.DefaultParser
import org.apache.commons.cli.HelpFormatter
import org.apache.commons.cli.MissingOptionException
import org.apache.commons.cli.Option
import org.apache.commons.cli.Options
import org.apache.commons.cli.UnrecognizedOptionException

/**
 * Helps to parse arguments for the command line interface.
 */
class Arguments {

    companion object {

        private val helpOption = Option.builder("h").longOpt("help").desc("show usage").required(false).build()
        private val directoryOption =
            Option.builder("d").longOpt("dir").hasArg().desc("target directory").required(false).build()
        private val versionOption = Option.builder("v").longOpt("version").desc("show version").required(false).build()
        /**
         * Shared by parse and showUsageAndExit, and filled only during parse, so usage printed
         * before parse has run would list no property options.
         */
        private val options = Options()

        /**
         * Parse argument list.
         */
        fun parse(args: Array<String>, textDevice: TextDevice = TextDevices.defaultTextDevice()): Initializer {
            val initializer = Initializer()
            initializer.defaultProperties.forEach { prop ->
                options.run {
                    // Each property becomes a long-only option named after it; JsonAppComponent
                    // options take no argument and act as switches, which initializeFromOption
                    // turns into a default value.
                    addOption(
                        Option.builder()
                            .argName(prop.name)
                            .longOpt(prop.name)
                            .hasArg(prop !is JsonAppComponent)
                            .desc(prop.description)
                            .required(false)
                            .build()
                    )
                }
            }
            options.addOption(directoryOption)
            options.addOption(versionOption)
            options.addOption(helpOption)

            // Only unknown and missing options are handled here; any other parse error propagates
            // to the caller.
            var cmd: CommandLine? = null
            try {
                cmd = DefaultParser().parse(options, args)
            } catch (e: UnrecognizedOptionException) {
                println("Unknown option: ${e.option}")
                showUsageAndExit(1)
            } catch (e: MissingOptionException) {
                println("Missing required option(s): ${e.missingOptions}")
                showUsageAndExit(1)
            }
            // Help is checked before version, so when both flags are given only the usage text is
            // shown.
            if (cmd == null || cmd.hasOption(helpOption.opt)) {
                showUsageAndExit()
            }
            // showUsageAndExit is declared as returning Unit, so the compiler cannot tell that cmd
            // is non-null at this point.
            val command = cmd!!
            if (command.hasOption(versionOption.opt)) {
                printVersionAndExit()
            }
            // Without the dir option the Initializer keeps its own directory value.
            if (command.hasOption(directoryOption.opt)) {
                initializer.directory = File(command.getOptionValue(directoryOption.opt))
            }

            initializeAll(command, textDevice, options, initializer)
            return initializer
        }

        private fun printVersionAndExit() {
            // Finds where this class was loaded from: a JAR file when packaged, otherwise a
            // directory, which has no manifest to read.
            val file = File(this::class.java.protectionDomain.codeSource.location.toURI())
            val version = Version(
                if (file.isFile) {
                    val jar = JarFile(file)
                    jar.manifest.mainAttributes.getValue("version")
                } else {
                    "unspecified"
                }
            )
            // The newest published version is read from Maven metadata, whose location can be
            // replaced through the initializer.metadata.url system property.
            val mavenRepoVersion = Version.instanceFromMavenMetadata(System.getProperty("initializer.metadata.url", "https://registry.vendor.example/repository/maven-public/initializer/shell/maven-metadata.xml"))
            println("ESDK Project Initializer Version: $version")
            // The download hint is printed only when the published version compares strictly
            // greater than the running one.
            if (mavenRepoVersion > version)  {
                println("A newer version of the ESDK Project Initializer is available: $mavenRepoVersion")
                println("https://registry.vendor.example/repository/maven-public/initializer/shell/$mavenRepoVersion/shell-$mavenRepoVersion.zip")
            }
            System.exit(0)
        }

        /**
         * initializes all [AppProperty]s, either from command line options or by querying the user interactively.
         */
        private fun initializeAll(cmd: CommandLine, textDevice: TextDevice, options: Options, initializer: Initializer) {
            // Iterates the same defaultProperties that parse registered, so getOption finds each
            // option by the property name.
            initializer.defaultProperties.forEach { prop ->
                val option = options.getOption(prop.name)
                // A missing value demands a console only for plain properties; app components and
                // environment properties may stay unset when no console is available.
                initialize(
                    cmd, textDevice, option, prop,
                    prop !is AppComponent && prop !is EnvironmentProperty
                )
                // The property is added after it has been initialized, so the Initializer receives
                // it with its final value.
                initializer.addProperty(prop)
            }
        }

        /**
         * reads cmdOptionValue from cmd for the given option if present.
         * If the value is missing you will be prompted to insert the value
         * interactively.
         *
         * The method will fail ([showUsageAndExit]) if the value is not set,
         * the console is not bound and the shell is used as frontend.
         */
        private fun initialize(cmd: CommandLine, textDevice: TextDevice, option: Option, prop: AppProperty, failIfConsoleNotSupported: Boolean = true) = repeat {
            // Property options are built without a short name, so their long name is the lookup
            // key.
            val cmdOptionKey = option.opt ?: option.longOpt
            if (cmd.hasOption(cmdOptionKey)) {
                initializeFromOption(cmd, cmdOptionKey, prop)
            } else {
                initializeInteractively(failIfConsoleNotSupported, textDevice, prop)
            }
        }

        internal fun initializeInteractively(
            failIfConsoleNotSupported: Boolean,
            textDevice: TextDevice,
            prop: AppProperty
        ) {
            // With an absent console this exits with status 1 before any prompt is shown.
            if (failIfConsoleNotSupported) {
                verifyConsole(textDevice, prop.name)
            }
            // Environment properties are never prompted for, and when the console is absent but
            // failing was not required, the property is left unchanged.
            if (prop !is EnvironmentProperty && !(textDevice is ConsoleDevice && textDevice.console == null)) {
                when (prop) {
                    is InteractiveAppComponent ->
                        while (continueInteractively(textDevice, prop)) {
                            val values = mutableListOf<Any>()
                            prop.typeExpressions.forEach { typeExpression ->
                                repeat {
                                    val value =
                                        textDevice.readLine(
                                            makeConsoleInputMessage(
                                                prop,
                                                "enter ${typeExpression.key}"
                                            )
                                        )
                                    when(typeExpression.type) {
                                        // List input is validated as a whole string first and only
                                        // then split into elements.
                                        List::class -> values.add(
                                            AppListProperty.splitToList(prop.validate(
                                            prop,
                                            value,
                                            typeExpression
                                        )))
                                        Int::class -> values.add(prop.validate(
                                            prop,
                                            value,
                                            typeExpression
                                        ).toInt())
                                        Boolean::class -> values.add(prop.validate(
                                            prop,
                                            value,
                                            typeExpression
                                        ).toBoolean())
                                        else ->
                                            values.add(prop.validate(
                                            prop,
                                            value,
                                            typeExpression
                                        ))
                                    }
                                }
                            }
                            prop.addPairs(values = values)
                        }
                    else -> {
                        var value = textDevice.readLine(makeConsoleInputMessage(prop))
                        // A bare list entry is wrapped in brackets, e.g. "a, b" becomes "[ a, b
                        // ]"; empty input and input already in brackets stay as typed.
                        if (prop is AppListProperty) {
                            if (value.isNotEmpty() && (!value.startsWith("[") || !value.endsWith("]"))) {
                                value = "[ $value ]"
                            }
                        }
                        // An empty answer keeps an existing value, e.g. value "x" with input ""
                        // stays "x"; empty input is stored only when nothing was set before.
                        if (prop.value.isEmpty() || value.isNotEmpty()) {
                            prop.value = value
                        }
                    }
                }
            }
        }

        /**
         * Returns true only for y or Y; N, n and an empty answer all mean no.
         */
        private fun continueInteractively(textDevice: TextDevice, prop: AppProperty): Boolean {
            var input = textDevice.readLine(makeConsoleInputMessage(prop, "[N/y]"))
            // An unexpected answer reads a new one and throws an exception without a message, so
            // repeat checks the new answer silently; after ten bad answers the process exits with
            // status 1.
            repeat {
                if (
                    input == "N"
                    || input == "n"
                    || input == ""
                    || input == "y"
                    || input == "Y"
                ) {
                    // Leaves only the lambda, ending the retry loop with the accepted answer.
                    return@repeat
                } else {
                    input = textDevice.readLine(makeConsoleInputMessage(prop, "[N/y]"))
                    throw Exception()
                }
            }

            return input != "N"
                && input != "n"
                && input != ""
        }

        /**
         * A present option without a value only matters for JsonAppComponent switches, which get a
         * one-element JSON array holding the component's file and its placeholder as content;
         * other properties keep their value.
         */
        internal fun initializeFromOption(cmd: CommandLine, cmdOptionKey: String, prop: AppProperty) {
            if (cmd.getOptionValue(cmdOptionKey) == null) {
                if (prop is JsonAppComponent) {
                    prop.value = "[ \"" + prop.file + "\" ]"
                    prop.content = prop.placeholder
                }
            } else {
                val value = cmd.getOptionValue(cmdOptionKey)
                prop.value = value
            }
        }

        /**
         * Tries [numberOfTries] times (10 by default) to read the user input.
         * The loop is left either of having checked the user input or the max user input tries is reached.
         * If the input was not correct [showUsageAndExit] is called and the program halts.
         */
        private fun repeat(numberOfTries:Int = 10, action: () -> Unit) {
            var noValidInput = false
            var tries = 0
            do {
                try {
                    tries++
                    action()
                    noValidInput = false
                } catch (e: Exception) {
                    noValidInput = true
                    // Exceptions without a message are retried without printing anything.
                    if (e.message.isNotNullOrEmpty()) {
                        println(e.message)
                    }
                }
            } while (noValidInput && tries < numberOfTries)
            // Reached only when the last of the allowed attempts also threw.
            if (noValidInput) {
                showUsageAndExit(1)
            }
        }

        /**
         * @return [property] description followed by its current value and placeholder,
         * e.g. `description [false] : value`.
         * Requires:
         * [additionalText] is optional parameter for a repeat question, e.g. [N/y]
         */
        fun makeConsoleInputMessage(property: AppProperty, additionalText: String = ""): String {
            // For a plain property, e.g. description "Use X", value "false", placeholder "y/n" and
            // no extra text, the result is "Use X [false] (y/n): ".
            var consoleInputMessage = ""
            // message not necessary if a list already exists
            if (property !is AdditionalInteractivityAppComponent || property.isEmpty() && additionalText.isYesNoQuestion()) {
                consoleInputMessage += property.description
                // Multi-line values are left out of the prompt.
                if (!property.isEmpty() && ! property.value.contains("\n")) {
                    consoleInputMessage += " [${property.value}]"
                }
            }
            if (property !is AdditionalInteractivityAppComponent && property.placeholder.isNotEmpty()) {
                consoleInputMessage += " (${property.placeholder})"
            }
            if (additionalText.isNotEmpty()) {
                // Additional-interactivity prompts get an "Add name" or "Add another one" lead-in
                // for yes/no questions, and an indent for per-value prompts such as "enter key".
                val separator = if (property is AdditionalInteractivityAppComponent)
                    if (additionalText.isYesNoQuestion()) {
                        if (property.isEmpty())
                            "\n  Add ${property.name}: "
                        else
                            "  Add another one: "
                    } else {
                        "    "
                    }
                else
                    ""
                consoleInputMessage += separator + additionalText
            }
            consoleInputMessage += ": "
            return consoleInputMessage
        }

        private fun String.isYesNoQuestion() = contains("N/y")

        /**
         * Only a ConsoleDevice without a console counts as missing; every other TextDevice passes.
         */
        private fun verifyConsole(textDevice: TextDevice, propName: String) {
            if (textDevice is ConsoleDevice && textDevice.console == null) {
                println("Missing required option $propName.")
                println("Could not get console. Is the initializer run in a non-interactive TTY?")
                showUsageAndExit(1)
            }
        }

        /**
         * Prints usage information to the console and exits.
         */
        fun showUsageAndExit(status: Int = 0) {
            // Prints with line width 200, left padding 4, description padding 2 and no
            // automatically generated usage line.
            val writer = PrintWriter(System.out)
            val helpFormatter = HelpFormatter()
            helpFormatter.printHelp(
                writer,
                200,
                "./init-project",
                "",
                options,
                4,
                2,
                "For more information visit: https://docs.vendor.example/en/esdk-project-initializer",
                false
            )
            // The PrintWriter is not auto-flushing, so without this flush the help text could be
            // lost on exit.
            writer.flush()
            System.exit(status)
        }

        /**
         * Keeps repeat from printing a null or empty exception message.
         */
        private fun String?.isNotNullOrEmpty() = this != null && this.isNotEmpty()

    }
}
