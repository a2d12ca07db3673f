/*
 * Starts a JSpace container as a Jini service and advertises it to lookup services. The
 * constructor reads its settings from the configuration and builds the container, handing it a
 * LifeCycle. It then takes the container's proxy, derives a ServiceID from the proxy's Uuid and
 * registers that proxy through a JoinManager. Finally it gives the JoinManager to the container.
 * On container shutdown, the LifeCycle leaves lookup and then notifies the starter.
 */
package com.torvelio.start;

import com.sun.jini.lookup.entry.BasicServiceType;
import com.sun.jini.start.LifeCycle;
import com.torvelio.core.CreateException;
import com.torvelio.core.JSpaceContainerImpl;
import com.torvelio.core.JSpaceContainerProxy;
import com.torvelio.kernel.PlatformVersion;
import com.torvelio.lookup.entry.HostName;

import java.io.IOException;
import java.rmi.Remote;

import net.jini.config.Configuration;
import net.jini.config.ConfigurationException;
import net.jini.config.ConfigurationProvider;
import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceID;
import net.jini.discovery.DiscoveryGroupManagement;
import net.jini.discovery.DiscoveryManagement;
import net.jini.discovery.LookupDiscoveryManager;
import net.jini.export.Exporter;
import net.jini.export.ProxyAccessor;
import net.jini.id.Uuid;
import net.jini.lease.LeaseRenewalManager;
import net.jini.lookup.JoinManager;
import net.jini.lookup.entry.Name;
import net.jini.lookup.entry.ServiceInfo;

/**
 * Server side implementation of a JSpace container service.
 * 
 * Started by the service starter from a Jini configuration whose component
 * <code>com.mileren.start.container</code> may set: <code>containerName</code> (String, default
 * "myContainer"), <code>schema</code> (container schema, default "default"),
 * <code>lookupGroups</code> (String[], default all groups), <code>lookupLocators</code>
 * (LookupLocator[], default none) and <code>serverExporter</code> (Exporter, default a
 * BasicJeriExporter over TCP). It creates the container (which creates the spaces its schema lists) and
 * registers the container with the lookup services.
 */

public class JSpaceContainerServiceImpl implements ProxyAccessor
{
	/**
	 * Every configuration entry is read under this one component name.
	 */
	private static final String	COMPONENT			= "com.mileren.start.container";

	/**
	 * Used both as the ServiceInfo name and as the BasicServiceType, so both attributes show the
	 * same type.
	 */
	private static final String	SERVICE_TYPE		= "JSpace Container";

	/** final name of service */
	private String	            m_thisServiceName;

	/** reference to exported service */
	private Remote	            m_thisRemoteRef;

	/** Exporter associated with this instance of Service */
	private Exporter	        m_serverExporter;

	/** managed joins */
	private JoinManager	        m_joinManager;

	/** lookup groups to join */
	private String[]	        m_lookupGroups;

	/** the container this service runs */
	private JSpaceContainerImpl	m_container;

	/**
	 * Constructs the service from its Jini configuration: creates the container and joins the
	 * lookup services.
	 * 
	 * @param args
	 *            config args to pass into Jini Configuration.
	 * @param lifeCycle
	 *            the standard way to notify your process this is dead.
	 * @exception IOException
	 *                if an I/O error occurs, or the container cannot be created.
	 * @exception ConfigurationException
	 *                if the configuration cannot be obtained.
	 */

	public JSpaceContainerServiceImpl(String[] args, final LifeCycle lifeCycle)
			throws IOException, ConfigurationException
	{
		// Get the configuration info.
		Configuration config = ConfigurationProvider.getInstance(args, getClass().getClassLoader());
		m_thisServiceName = (String) config.getEntry(COMPONENT, "containerName", String.class, "myContainer");
		String schema = (String) config.getEntry(COMPONENT, "schema", String.class, JSpaceContainerImpl.DEFAULT_SCHEMA);
		// With the ALL_GROUPS default, discovery looks for lookup services of every group.
		m_lookupGroups = (String[]) config.getEntry(COMPONENT, "lookupGroups", String[].class,
				DiscoveryGroupManagement.ALL_GROUPS);
		// A null default means no unicast locators, so only group discovery is used.
		LookupLocator[] lookupLocators = (LookupLocator[]) config.getEntry(COMPONENT, "lookupLocators",
				LookupLocator[].class, null);
		// Java evaluates the default argument before the call, so a fresh default exporter is
		// built even when the configuration supplies one.
		m_serverExporter = (Exporter) config.getEntry(COMPONENT, "serverExporter", Exporter.class,
				JSpaceContainerImpl.newExporter());

		// when the container shuts down, the service leaves the lookup services and the starter
		LifeCycle containerLifeCycle = new LifeCycle()
		{
			// Leaves the lookup services before telling the outer lifecycle that the service is
			// gone.
			public boolean unregister(Object impl)
			{
				// The container can unregister before the constructor has assigned the
				// JoinManager, and then there is nothing to terminate.
				if (m_joinManager != null)
				{
					// The JoinManager was given this discovery manager, not its own, so its
					// terminate leaves it running; it is fetched first and terminated separately.
					DiscoveryManagement discovery = m_joinManager.getDiscoveryManager();
					m_joinManager.terminate();
					discovery.terminate();
				}
				// A null outer lifecycle counts as success; otherwise the outer service object,
				// not the container, is unregistered.
				return lifeCycle == null || lifeCycle.unregister(JSpaceContainerServiceImpl.this);
			}
		};
		try
		{
			m_container = new JSpaceContainerImpl(m_thisServiceName, schema, m_serverExporter, containerLifeCycle);
		}
		catch (CreateException e)
		{
			// Re-thrown as IOException, keeping the cause, to match the declared exceptions.
			throw new IOException(e.getMessage(), e);
		}
		m_thisRemoteRef = (Remote) m_container.getProxy();

		// Building the ServiceID from the proxy's Uuid means the lookup ID and the proxy's
		// referent ID carry the same 128 bits, split into high and low halves.
		Uuid uuid = ((JSpaceContainerProxy) m_thisRemoteRef).getReferentUuid();
		Entry[] attrs = new Entry[] {
				new Name(m_thisServiceName),
				new ServiceInfo(SERVICE_TYPE, "", "", PlatformVersion.V_NUM, "", ""),
				new BasicServiceType(SERVICE_TYPE),
				new HostName(m_container.getConfig().containerHostName)
		};
		m_joinManager = new JoinManager(m_thisRemoteRef, attrs,
				new ServiceID(uuid.getMostSignificantBits(), uuid.getLeastSignificantBits()),
				new LookupDiscoveryManager(m_lookupGroups, lookupLocators, null),
				new LeaseRenewalManager());
		// Assigned only after registration has started, which is why unregister checks for null.
		m_container.joinManager = m_joinManager;
	}

	/**
	 * @return the container's proxy
	 */
	public Object getProxy()
	{
		// The same object registered with the lookup services, handed to the starter through
		// ProxyAccessor.
		return m_thisRemoteRef;
	}
}
