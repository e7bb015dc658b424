package de.dalrivex.esdk.initializer.frontend.shell

import java.net.URL
import javax.xml.parsers.DocumentBuilderFactory

/**
 * A dotted version such as 1.2.0; parts that are not numbers count as 0.
 */
class Version(private val version: String) : Comparable<Version> {

    private val parts = version.split(".").map { it.takeWhile(Char::isDigit).toIntOrNull() ?: 0 }

    override fun compareTo(other: Version): Int {
        for (i in 0 until maxOf(parts.size, other.parts.size)) {
            val result = parts.getOrElse(i) { 0 }.compareTo(other.parts.getOrElse(i) { 0 })
            if (result != 0) {
                return result
            }
        }
        return 0
    }

    override fun toString() = version

    companion object {
        /**
         * Reads the latest version named by the maven-metadata.xml at [url].
         */
        fun instanceFromMavenMetadata(url: String): Version {
            val xml = URL(url).openStream().use { DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it) }
            return Version(xml.documentElement.getElementsByTagName("latest").item(0).textContent.trim())
        }
    }
}
