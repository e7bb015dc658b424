/*
 * Collects app properties through addProperty and turns them into a project folder named after the
 * AppName value. build reads every property's value once into a map. It then fills each classpath
 * template (build.gradle, settings.gradle) by replacing every property's replacementString with
 * its value. Last, it creates the directories and files that component properties carry. An
 * AppName must be added before build, otherwise first throws NoSuchElementException.
 */
package de.dalrivex.esdk.initializer.backend

import de.dalrivex.esdk.initializer.backend.components.Data
import de.dalrivex.esdk.initializer.backend.components.Enums
import de.dalrivex.esdk.initializer.backend.components.FopTxt
import de.dalrivex.esdk.initializer.backend.components.Infosystems
import de.dalrivex.esdk.initializer.backend.components.NamedTypes
import de.dalrivex.esdk.initializer.backend.properties.AppId
import de.dalrivex.esdk.initializer.backend.properties.AppListProperty
import de.dalrivex.esdk.initializer.backend.properties.AppName
import de.dalrivex.esdk.initializer.backend.properties.AppProperty
import de.dalrivex.esdk.initializer.backend.properties.AppPropertyWithDirectory
import de.dalrivex.esdk.initializer.backend.properties.AppPropertyWithFile
import de.dalrivex.esdk.initializer.backend.properties.EsdkVersion
import de.dalrivex.esdk.initializer.backend.properties.EssentialsVersion
import de.dalrivex.esdk.initializer.backend.properties.EssentialsVersions
import de.dalrivex.esdk.initializer.backend.properties.Languages
import de.dalrivex.esdk.initializer.backend.properties.NameSpace
import de.dalrivex.esdk.initializer.backend.properties.VendorId

import java.io.File

/**
 * Generates a new ESDK project from the template files, filled with the added properties.
 */
class Initializer {

    /**
     * One new instance of each known property and component, in a fixed order.
     */
    val defaultProperties: List<AppProperty> = listOf(
        AppName(), AppId(), VendorId(), NameSpace(), EssentialsVersion(), EssentialsVersions(), Languages(),
        EsdkVersion(), Enums(), Infosystems(), NamedTypes(), Data(), FopTxt()
    )

    /**
     * Starts as the JVM working directory; build takes its target as a String, so callers pass for
     * example directory.path.
     */
    var directory = File(System.getProperty("user.dir"))

    /**
     * Kept in add order with duplicates; that order decides template replacement order and file
     * writing order.
     */
    private val properties = mutableListOf<AppProperty>()

    /**
     * Each name is loaded from /template/ on the classpath and written under the same name into
     * the project.
     */
    private val templateFiles = listOf("build.gradle", "settings.gradle")

    fun addProperty(property: AppProperty) {
        properties.add(property)
    }

    /**
     * Creates the project folder named after the app name inside [directory] and returns it.
     */
    fun build(directory: String): File {
        // With several AppName entries the first wins; a value "myApp" gives the folder
        // <directory>/myApp.
        val project = File(directory, properties.first { it is AppName }.value)
        // mkdirs also creates missing parents and does not fail when the folder exists, so
        // existing template files are overwritten.
        project.mkdirs()
        // Each value is read once: reading a component's value also fills its content.
        val values = properties.associateWith { it.value }
        // A template missing from the classpath makes getResource return null, and the !! throws
        // before that file is written.
        templateFiles.forEach { name ->
            var text = javaClass.getResource("/template/$name")!!.readText()
            // Replacements run in property order on the already changed text, so a value holding
            // another placeholder can be replaced again by a later property.
            values.forEach { (property, value) -> text = text.replace(property.replacementString, value) }
            File(project, name).writeText(text)
        }
        properties.forEach { property ->
            var target = project
            // The directory is created even when no file is written into it.
            if (property is AppPropertyWithDirectory) {
                target = File(project, property.directory)
                target.mkdirs()
            }
            // The file is written only if the value's list names it, for example "[ \"data.json\"
            // ]" splits to data.json.
            if (property is AppPropertyWithFile && AppListProperty.splitToList(values.getValue(property)).contains(property.file)) {
                File(target, property.file).writeText(property.content)
            }
        }
        return project
    }
}
