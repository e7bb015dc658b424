package de.dalrivex.esdk.core.config

class AppConfig {

    String name
    String vendorId
    String appId
    /**
     * Unlike shared, the list properties start as null, not empty.
     */
    List<String> entryPoints
    /**
     * Defaults to true, so an instance built without setting it counts as shared.
     */
    boolean shared = true
    List<String> tables
    List<String> infosystems
    List<String> data
    List<String> keys
    List<String> enums
    List<String> preconditions

}
