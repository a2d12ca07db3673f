/*
 * A Jini lookup entry whose one public field is matched against templates, so it must stay public
 * and of object type; entries also need the public no-argument constructor to be rebuilt.
 */
package com.mileren.management.entry;

import net.jini.entry.AbstractEntry;

/**
 * Lookup attribute of a service that can be managed over JMX: the JMX service URL of its
 * connector (for example service:jmx:rmi:///jndi/rmi://host:10098/jmxrmi). With no URL set it
 * matches every service that carries one.
 */
public class JMXConnection extends AbstractEntry {
    private static final long serialVersionUID = 1L;

    public String jmxServiceURL;

    public JMXConnection() {
    }

    public JMXConnection(String jmxServiceURL) {
        this.jmxServiceURL = jmxServiceURL;
    }
}
