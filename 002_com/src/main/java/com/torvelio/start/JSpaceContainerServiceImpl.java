package com.torvelio.start;

import com.sun.jini.start.LifeCycle;

import java.io.IOException;
import java.rmi.Remote;

import net.jini.config.ConfigurationException;
import net.jini.config.ConfigurationProvider;
import net.jini.export.Exporter;
import net.jini.lookup.JoinManager;

/**
 * Server side implementation of a JSpace container service.
 * 
 */

public class JSpaceContainerServiceImpl
{
	private static final String	COMPONENT			= "com.mileren.start.container";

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

	/**
	 * Constructs the service and loads its Jini configuration.
	 * 
	 * @param args
	 *            config args to pass into Jini Configuration.
	 * @param lifeCycle
	 *            the standard way to notify your process this is dead.
	 * @exception IOException
	 *                if an I/O error occurs.
	 * @exception ConfigurationException
	 *                if the configuration cannot be obtained.
	 */

	public JSpaceContainerServiceImpl(String[] args, LifeCycle lifeCycle)
			throws IOException, ConfigurationException
	{
		// Get the configuration info.
		ConfigurationProvider.getInstance(args, getClass().getClassLoader());
	}
}
