/*
 * Builds, configures, registers and starts a JMX HTML adaptor from a Properties object. The
 * ObjectName comes from configuration and also supplies the port and client limit, which are
 * parsed from its key properties, while optional password authentication is read from separate
 * keys. The adaptor is registered with the given MBeanServer before it is started, and every
 * failure is logged rather than thrown to the caller.
 */
package com.torvelio.jmx.util;

import com.sun.jdmk.comm.AuthInfo;
import com.sun.jdmk.comm.HtmlAdaptorServer;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * JMX HTML Adapter
 * 
 */
public class HtmlAdaptorFactory {
	
	private static Logger logger = Logger.getLogger("com.mileren.admin");
	
    /**
     * Key looked up in the adaptor's ObjectName, not in the Properties, to find the listening
     * port.
     */
    public static final String PORT_KEY                    = "port";

    /**
     * Also read from the ObjectName; a missing or blank value leaves the adaptor's own limit
     * unchanged.
     */
    public static final String MAX_ACTIVE_CLIENT_COUNT_KEY = "maxActiveClientCount";

    private HtmlAdaptorFactory() {
    }

    /**
     * Starts HTML JMX Adaptor Server
     * 
     * @param mbeanServer
     * @param adaptorConfig
     * @return HtmlAdaptorServer
     */
    public static HtmlAdaptorServer startHtmlAdaptor(MBeanServer mbeanServer, Properties adaptorConfig) {
        // Declared outside the try so the instance is returned even when configuration,
        // registration or start fails; it stays null only if the constructor throws.
        HtmlAdaptorServer adaptor = null;
        try {
            // Create the HTML Adaptor and read its configuration
            adaptor = new HtmlAdaptorServer();

            // With the default name, getKeyProperty(PORT_KEY) yields "8082" and there is no
            // maxActiveClientCount key, so only setPort(8082) runs.
            ObjectName name = new ObjectName(adaptorConfig.getProperty(
                    "setup.jmx.adaptor.html.objectname", "Adaptor:type=HTML,port=8082"));

            // Any value other than "true", ignoring case, leaves authentication off.
            boolean usePasswordAuth = Boolean
                    .valueOf(adaptorConfig.getProperty(
                            "setup.jmx.adaptor.html.authentication.enabled", "false"))
                    .booleanValue();

            String portValue = name.getKeyProperty(PORT_KEY);

            try {
                if (portValue != null && portValue.trim().length() > 0) {
                    adaptor.setPort(Integer.parseInt(portValue));
                }
            }
            catch (NumberFormatException e) {
            	if (logger.isLoggable(Level.WARNING)) 
            		logger.log(Level.WARNING, "Invalid port value for JMX HTML Adapter, must be integer.", e);
                
            	// setPort is not called on this path; only the text shown in the start-up log
            	// becomes "8082".
            	portValue = "8082";
            }

            String maxActiveClientCountValue = name.getKeyProperty(MAX_ACTIVE_CLIENT_COUNT_KEY);
            try {
                if (maxActiveClientCountValue != null && maxActiveClientCountValue.trim().length() > 0) {
                	adaptor.setMaxActiveClientCount(Integer.parseInt(maxActiveClientCountValue));
                }
            }
            catch (NumberFormatException e) {
            	if (logger.isLoggable(Level.WARNING)) 
            		logger.log(Level.WARNING, "Invalid maxActiveClientCount value for JMX HTML Adapter, must be integer.", e);
            }

            if (usePasswordAuth) {
                String username = adaptorConfig
                        .getProperty("setup.jmx.adaptor.html.authentication.username");
                String password = adaptorConfig
                        .getProperty("setup.jmx.adaptor.html.authentication.password");
                // Whitespace-only values count as missing; the exception is caught by the outer
                // handler, so the adaptor is then neither registered nor started.
                if (username == null || username.trim().length() <= 0 || password == null
                        || password.trim().length() <= 0) {
                    throw new MBeanRegistrationException(new Exception(
                            "Check validity of authentication information."));
                }

                adaptor.addUserAuthenticationInfo(new AuthInfo(username, password));
            }

            // register MBean with MBeanServer
            mbeanServer.registerMBean(adaptor, name);

            // Start HTML Adaptor Server
            adaptor.start();

            if (logger.isLoggable(Level.INFO)) 
            	logger.info(new StringBuffer().append("HtmlAdaptorServer started on port: ").append(portValue).toString());
        }
        catch (Exception e) {
            if (logger.isLoggable(Level.WARNING)) 
            	logger.log(Level.WARNING, e.toString(), e);
        }
        return adaptor;
    }
}
