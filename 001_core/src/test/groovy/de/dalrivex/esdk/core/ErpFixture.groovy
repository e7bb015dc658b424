package de.dalrivex.esdk.core

import de.dalrivex.esdk.core.config.AbasConfig

/**
 * A fresh copy of the stand-in ERP home and client directory of stubs/erp in a test's folder.
 */
class ErpFixture {
    File home
    File client
    AbasConfig config = new AbasConfig()

    ErpFixture(File folder) {
        def stubs = System.getProperty('erp.stubs')
        assert ['cp', '-R', "$stubs/home", "$stubs/client", folder.path].execute().waitFor() == 0
        home = new File(folder, 'home')
        client = new File(folder, 'client')
        config.homeDir = home.path
        config.clientDir = client.path
        config.clientId = 'client'
        config.edpHost = 'localhost'
        config.edpPort = 6550
        config.edpUser = 'ADMIN'
        config.edpPassword = 'secret'
    }

    String store(String path) {
        def file = new File(client, "store/$path")
        file.exists() ? file.text : null
    }
}
