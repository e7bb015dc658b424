/*
 * Property for the ESDK version, whose allowed values come from Maven metadata downloaded during
 * construction. getVersions takes the metadata address from the esdk.metadata.url system property
 * or a default. It parses the XML, sets value to the latest version, and returns every listed
 * version. Once init stores that list, the setter rejects any version not in it.
 */
package de.dalrivex.esdk.initializer.backend.properties

import java.io.ByteArrayInputStream
import java.net.URL
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Document
import org.w3c.dom.Element
import org.w3c.dom.Node
import org.w3c.dom.NodeList

class EsdkVersion : AppProperty("esdk-version", "ESDK Version", "_ESDK_VERSION_", "") {

    private var versions: List<String> = ArrayList()

    override var value: String = ""
        set(value) {
            // While versions is still empty, as during construction, any value is accepted, which
            // lets getVersions assign the latest version.
            if (versions.isNotEmpty() && !versions.contains(value)) {
                throw Exception("Invalid ESDK version $value.\n$documentationLink")
            }
            field = value
        }

    // runs after the initializer of value, so the latest version set by getVersions() is kept
    init {
        versions = getVersions()
    }

    private fun getVersions(): List<String> {
            // This local list shadows the field, which stays empty until init assigns the returned
            // list.
            val versions = ArrayList<String>()
            val mavenMetadata = URL(System.getProperty("esdk.metadata.url", "https://jcenter.bintray.com/de/dalrivex/esdk/core/maven-metadata.xml")).readText()
            val factory = DocumentBuilderFactory.newInstance()
            // External entities, external DTD loading, XInclude and entity expansion are switched
            // off before parsing.
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false)
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false)
            factory.isXIncludeAware = false
            factory.isExpandEntityReferences = false
            val builder = factory.newDocumentBuilder()
            val xml: Document = builder.parse(ByteArrayInputStream(mavenMetadata.toByteArray()))
            xml.documentElement.normalize()
            // Each lookup takes the first matching element beneath versioning.
            val versioning = xml.documentElement.getElementsByTagName("versioning").item(0) as Element
            val latest: Node = versioning.getElementsByTagName("latest").item(0)
            value = latest.textContent
            val list: NodeList = (versioning.getElementsByTagName("versions").item(0) as Element).getElementsByTagName("version")
            for (i in 0 until list.length) {
                versions.add(list.item(i).textContent)
            }
            return versions
    }
}
