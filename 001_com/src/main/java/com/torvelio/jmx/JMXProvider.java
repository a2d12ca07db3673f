/*
 * Runs one JMX agent per class loader, kept in static fields and guarded by the class lock.
 * startManagementAgent creates the MBeanServer and then, as the properties enable them, the HTML
 * adaptor, the RMI connector (creating a registry first when needed) and the Jini connector, each
 * held in its own field. stopManagementAgent stops them in reverse order, releases the server and
 * clears the fields, so the agent can be started again. mbeanServer being non-null marks the
 * running state.
 */
package com.torvelio.jmx;

import com.sun.jdmk.comm.HtmlAdaptorServer;
import com.torvelio.jmx.jini.JiniConnectorServerImpl;
import com.torvelio.jmx.util.HtmlAdaptorFactory;
import com.torvelio.jmx.util.JMXServiceURLFactory;
import com.torvelio.kernel.log.JProperties;

import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.ExportException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

/**
 * The management agent of the process: one MBeanServer (default domain <code>setup.jmx.domain</code>)
 * with the adaptor and connectors the <code>setup.jmx.*</code> properties enable:
 * <ul>
 * <li>the JMX HTML adaptor (<code>setup.jmx.adaptor.html.*</code>, see {@link HtmlAdaptorFactory});</li>
 * <li>the RMI connector, bound in the RMI registry of
 * <code>com.torvelio.core.container.directory_services.jndi.url</code> (default localhost:10098) as
 * service:jmx:rmi:///jndi/rmi://&lt;url&gt;/jmx/connector/&lt;setup.jmx.agent_domain&gt;;</li>
 * <li>the Jini connector ({@link JiniConnectorServerImpl}), registered in the Jini lookup services.</li>
 * </ul>
 */
public class JMXProvider {

    private static Logger logger = Logger.getLogger("com.mileren.admin");

    /** management interface of the Jini connector MBean (class path resource) */
    private static final String JINI_CONNECTOR_DESCRIPTORS = "com/torvelio/jmx/jini/mbeans-descriptors.xml";

    /**
     * Non-null exactly while the agent runs; both synchronized methods test it first.
     */
    private static MBeanServer mbeanServer;
    private static HtmlAdaptorServer htmlAdaptor;
    private static JMXConnectorServer rmiConnector;
    private static JiniConnectorServerImpl jiniConnector;

    private JMXProvider() {
    }

    /**
     * Creates the agent's MBeanServer and starts the adaptor and connectors the properties enable;
     * a part that fails to start is logged and the others still start. Does nothing when
     * <code>setup.jmx.enabled</code> is false or the agent already runs.
     */
    public static synchronized void startManagementAgent(Properties props) {
        // Boolean.valueOf is true only for "true" in any case; a missing or other value leaves the
        // agent off.
        if (!Boolean.valueOf(props.getProperty("setup.jmx.enabled", "false")).booleanValue() || mbeanServer != null)
            return;

        mbeanServer = MBeanServerFactory.createMBeanServer(props.getProperty("setup.jmx.domain", "com.mileren"));
        // Without an explicit agent domain, the server's default domain is used; it becomes the
        // last part of the RMI connector's service URL.
        String agentDomain = props.getProperty("setup.jmx.agent_domain", mbeanServer.getDefaultDomain());

        if (Boolean.valueOf(props.getProperty("setup.jmx.adaptor.html.enabled", "false")).booleanValue())
            htmlAdaptor = HtmlAdaptorFactory.startHtmlAdaptor(mbeanServer, props);

        if (Boolean.valueOf(props.getProperty("setup.jmx.connector.rmi.enabled", "false")).booleanValue()) {
            try {
                String registryUrl = JProperties.getProperty(
                        "com.torvelio.core.container.directory_services.jndi.url", "localhost:10098");
                // The registry must exist before the connector starts, because the connector's
                // address is a JNDI name in that registry.
                createRegistry(registryUrl);
                JMXServiceURL url = JMXServiceURLFactory.createConnectorServiceURL("rmi", registryUrl, agentDomain);
                // A null environment map leaves the connector with its default settings.
                rmiConnector = JMXConnectorServerFactory.newJMXConnectorServer(url, null, mbeanServer);
                // Any failure in this block is caught below, so a broken RMI setup does not stop
                // the Jini connector from starting.
                mbeanServer.registerMBean(rmiConnector, new ObjectName(
                        props.getProperty("setup.jmx.connector.rmi.objectname", "Connector:type=RMI")));
                rmiConnector.start();
                if (logger.isLoggable(Level.INFO))
                    logger.info("JMX RMI connector started: " + url);
            } catch (Exception e) {
                if (logger.isLoggable(Level.WARNING))
                    logger.log(Level.WARNING, "Failed to start the JMX RMI connector: " + e, e);
            }
        }

        if (Boolean.valueOf(props.getProperty("setup.jmx.connector.jini.enabled", "false")).booleanValue()) {
            try {
                // The connector's management interface is read from the descriptors resource named
                // above.
                jiniConnector = new JiniConnectorServerImpl(JINI_CONNECTOR_DESCRIPTORS);
                mbeanServer.registerMBean(jiniConnector, new ObjectName(
                        props.getProperty("setup.jmx.connector.jini.objectname", "Connector:type=JINI")));
                jiniConnector.start();
                if (logger.isLoggable(Level.INFO))
                    logger.info("JMX Jini connector started: " + jiniConnector.getConnectorName());
            } catch (Exception e) {
                if (logger.isLoggable(Level.WARNING))
                    logger.log(Level.WARNING, "Failed to start the JMX Jini connector: " + e, e);
            }
        }
    }

    /**
     * Stops the adaptor and connectors started by {@link #startManagementAgent(Properties)} and
     * releases the MBeanServer.
     */
    public static synchronized void stopManagementAgent() {
        if (mbeanServer == null)
            return;
        // One try covers all three stops, so an exception in an earlier stop skips the later ones.
        // The server is still released and the fields cleared after that.
        try {
            if (jiniConnector != null)
                jiniConnector.stop();
            if (rmiConnector != null)
                rmiConnector.stop();
            if (htmlAdaptor != null)
                htmlAdaptor.stop();
        } catch (Exception e) {
            if (logger.isLoggable(Level.WARNING))
                logger.log(Level.WARNING, "Failed to stop the JMX management agent: " + e, e);
        }
        // Releasing removes the factory's reference to the server, so a later start creates a new
        // one.
        MBeanServerFactory.releaseMBeanServer(mbeanServer);
        mbeanServer = null;
        htmlAdaptor = null;
        rmiConnector = null;
        jiniConnector = null;
    }

    /**
     * Creates an RMI registry on the port of "host:port" in this JVM unless one listens there already.
     */
    private static void createRegistry(String registryUrl) throws Exception {
        // The port is the text after the last colon: "host:9000" gives 9000, and no colon gives
        // Registry.REGISTRY_PORT (1099). A non-numeric port throws NumberFormatException, which
        // the caller logs.
        int colon = registryUrl.lastIndexOf(':');
        int port = colon == -1 ? Registry.REGISTRY_PORT : Integer.parseInt(registryUrl.substring(colon + 1).trim());
        try {
            // Other remote errors are not caught here and reach the caller.
            LocateRegistry.createRegistry(port);
        } catch (ExportException e) {
            // a registry already listens on the port
        }
    }
}
