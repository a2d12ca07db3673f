/*
 * Finds a Jini service that implements IJiniConnectorServer under a given name and turns it into a
 * local MBeanServerConnection. connect installs an RMI security manager, starts discovery and then
 * blocks for the timeout while discovery callbacks arrive on another thread. Each discovered
 * callback searches the new registrars with the service template, keeps the first match, asks it
 * for its invoker stub and wraps that stub in a dynamic proxy. getMBeanServerConnection returns
 * null if no match arrived within the timeout.
 */
package com.torvelio.jmx.jini;

import java.lang.reflect.Proxy;
import java.rmi.RMISecurityManager;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.MBeanServerConnection;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceMatches;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.discovery.DiscoveryEvent;
import net.jini.discovery.DiscoveryListener;
import net.jini.discovery.LookupDiscovery;
import net.jini.lookup.entry.Name;

/**
 * Invoke the JiniConnectorServer on the service and lookup the remote instance
 * representing the MBeanServerConnection.
 */
public class JiniConnectorClient implements IJiniConnector, DiscoveryListener {

	private ServiceTemplate serviceTemplate;
	private LookupDiscovery lookupDiscovery;
	private IJiniConnectorServer server;
	private MBeanServerConnection connection;
	private static Logger logger = Logger.getLogger("com.mileren.admin");
	
	public JiniConnectorClient() {
	}

	public JiniConnectorClient(String jiniServiceName, long timeout) {
		connect(jiniServiceName, timeout);
	}

	public void connect(String jiniServiceName, long timeout) {
      	connect(jiniServiceName, LookupDiscovery.ALL_GROUPS, timeout);
	}

	/**
	 * The sleep is the only wait: no connection is returned from here, and any failure, including
	 * an interrupted sleep, is logged rather than thrown.
	 */
	public void connect(String jiniServiceName, String[] jiniGroups, long timeout) {
		System.setSecurityManager(new RMISecurityManager());

		// Clearing server lets a repeated connect search again, since discovered returns early
		// once a server is set.
		this.server = null;
		Class[] types = new Class[] { IJiniConnectorServer.class };
		Entry[] entries = new Entry[] { new Name(jiniServiceName) };
		// A null service ID means services are matched by type and Name entry only.
		this.serviceTemplate = new ServiceTemplate(null, types, entries);
		try {
			this.lookupDiscovery = new LookupDiscovery(jiniGroups);
			lookupDiscovery.addDiscoveryListener(this);
			Thread.sleep(timeout);
		} catch (Exception e) {
			if (logger.isLoggable(Level.WARNING))
				logger.log(Level.WARNING, e.toString(), e);
		}
	}

	public void close() {
		// Stopping discovery prevents later callbacks from setting a new connection after the old
		// one is dropped.
		lookupDiscovery.terminate();
		this.server = null;
		this.connection = null;
	}

	public MBeanServerConnection getMBeanServerConnection() {
		return this.connection;
	}

	// Implementation of the DiscoveryListener interface ----------------------------------------
	
	public void discarded(DiscoveryEvent event) {
	}

	public void discovered(DiscoveryEvent event) {
		// Once a server is set, registrars discovered later are ignored.
		if (this.server != null) { // We are already connected to the server
            return;
        }

		ServiceRegistrar[] regs = event.getRegistrars();
		try {
			// Each registrar is asked for at most one match, and the loop stops at the first
			// registrar that has one.
			for (int i = 0; i < regs.length && this.server == null; i++) {
				ServiceMatches sm = regs[i].lookup(this.serviceTemplate, 1);
				if (sm.items.length > 0)
					this.server = (IJiniConnectorServer) sm.items[0].service;
			}

			if (this.server != null) {
				IJiniConnectorInvoker invoker = this.server.getInvocationHandlerStub();
				JiniConnectorInvocationHandler handler = new JiniConnectorInvocationHandler(
						invoker);
				Class c = MBeanServerConnection.class;
				
				// Every MBeanServerConnection method called on this proxy goes to the handler,
				// which forwards it to the remote invoker.
				MBeanServerConnection connection = (MBeanServerConnection) Proxy
						.newProxyInstance(c.getClassLoader(),
								new Class[] { c }, handler);
				this.connection = connection;
			}
		} catch (Exception e) {
        	if (logger.isLoggable(Level.WARNING))
        		logger.log(Level.WARNING, e.toString(), e);
		}
	}
}
