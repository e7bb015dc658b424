/*
 * Vendor ID property whose regex is a lowercase letter, then letter or digit.
 */
package de.dalrivex.esdk.initializer.backend.properties

class VendorId : AppProperty(
        name = "vendor-id",
        description = "Vendor ID",
        replacementString = "_VENDOR_ID_",
        regex = "[a-z][a-z0-9]"
)
