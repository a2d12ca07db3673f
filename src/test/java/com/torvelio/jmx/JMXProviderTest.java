/*
 * Starts the management agent with its HTML adaptor on a free port and fetches the root page over
 * HTTP. It checks that the page shows the configured domain and the adaptor's own object name. The
 * @After method stops the agent so later tests can start it again.
 */
package com.torvelio.jmx;

import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Properties;
import java.util.Scanner;

import org.junit.After;
import org.junit.Test;

/**
 * The management agent's HTML adaptor serves the agent view listing the MBeans registered in the agent's
 * MBeanServer (here the adaptor itself).
 */
public class JMXProviderTest {

    @After
    public void stop() {
        JMXProvider.stopManagementAgent();
    }

    @Test
    public void htmlAdaptorListsTheAgentsMBeans() throws Exception {
        int port;
        // Binding port 0 lets the OS choose a free port. The socket is closed again so the adaptor
        // can bind that port.
        ServerSocket s = new ServerSocket(0);
        port = s.getLocalPort();
        s.close();

        Properties props = new Properties();
        props.setProperty("setup.jmx.enabled", "true");
        props.setProperty("setup.jmx.domain", "com.mileren");
        props.setProperty("setup.jmx.adaptor.html.enabled", "true");
        props.setProperty("setup.jmx.adaptor.html.objectname", "Adaptor:type=HTML,port=" + port);
        JMXProvider.startManagementAgent(props);

        String page = null;
        // An IOException means the adaptor is not serving yet; this retries up to 50 times 100 ms.
        for (int i = 0; i < 50 && page == null; i++) {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + port + "/").openConnection();
                InputStream in = c.getInputStream();
                // The delimiter "\\A" makes the Scanner return the whole stream as one token.
                page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
                in.close();
            } catch (java.io.IOException e) {
                Thread.sleep(100);
            }
        }
        assertTrue(page, page != null && page.contains("com.mileren"));
        assertTrue(page, page.contains("type=HTML"));
    }
}
