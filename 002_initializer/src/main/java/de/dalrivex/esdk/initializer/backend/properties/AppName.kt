/*
 * Declares the app name property: a lowercase letter, then one or more letters or digits.
 */
package de.dalrivex.esdk.initializer.backend.properties

class AppName : AppProperty("app-name", "ESDK App Name", "_APP_NAME_", "[a-z][a-zA-Z0-9]+")
