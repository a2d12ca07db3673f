/*
 * Contract for connecting to a named Jini service and obtaining its remote MBean server
 * connection.
 */
package com.torvelio.jmx.jini;

import javax.management.MBeanServerConnection;

public interface IJiniConnector {

	public void connect(String jiniServiceName, long timeout);

	public void close();

	public MBeanServerConnection getMBeanServerConnection()
			throws JiniConnectorException;

}
