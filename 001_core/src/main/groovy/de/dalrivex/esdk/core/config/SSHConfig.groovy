/*
 * Holds SSH connection settings: host, port, user, password and key.
 */
package de.dalrivex.esdk.core.config

class SSHConfig {
    private String host
    /**
     * Stays 0 until setPort is called.
     */
    private int port
    private String user
    private String password
    private String key

    /**
     * Host, user and key are trimmed on set; a null argument throws on trim.
     */
    void setHost(String host) {
        this.host = host.trim()
    }

    void setPort(int port) {
        this.port = port
    }

    void setUser(String user) {
        this.user = user.trim()
    }

    /**
     * The password is kept exactly as given, untrimmed.
     */
    void setPassword(String password) {
        this.password = password
    }

    void setKey(String key) {
        this.key = key.trim()
    }

    String getHost() {
        return host
    }

    int getPort() {
        return port
    }

    String getUser() {
        return user
    }

    String getPassword() {
        return password
    }

    String getKey() {
        return key
    }
}
