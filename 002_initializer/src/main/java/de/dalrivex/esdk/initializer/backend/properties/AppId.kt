/*
 * Declares the app ID property: exactly five lowercase letters or digits.
 */
package de.dalrivex.esdk.initializer.backend.properties

class AppId : AppProperty("app-id", "App ID", "_APP_ID_", "[a-z0-9]{5}")
