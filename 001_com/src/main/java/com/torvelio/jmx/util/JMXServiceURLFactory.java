/*
 * Assembles a JMX service URL string from a protocol, an RMI registry address and a server name,
 * then parses it into a JMXServiceURL.
 */
package com.torvelio.jmx.util;

import java.net.MalformedURLException;

import javax.management.remote.JMXServiceURL;

public class JMXServiceURLFactory {
    private JMXServiceURLFactory() {

    }

    /**
     * Creates service URL :
     * "service:jmx:[protocol]:///jndi/rmi://[url]/jmx/connector/[server name]"
     * 
     */
    public static JMXServiceURL createConnectorServiceURL(String protocol, String url,
            String serverName) throws MalformedURLException {
        return new JMXServiceURL(new StringBuffer().append("service:jmx:").append(protocol).append(
                ":///jndi/rmi://").append(url).append("/jmx/connector/").append(serverName)
                .toString());
    }
}
