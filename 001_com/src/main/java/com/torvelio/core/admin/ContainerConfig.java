/*
 * A serializable set of public fields holding a container's settings. It also has private JNDI and
 * Jini lookup flags behind accessors, and a map of the space schemas the container offers. Callers
 * read and write the public fields directly; nothing here validates them or checks that related
 * fields agree, such as unicastURL and unicastEnabled.
 */
package com.torvelio.core.admin;

import com.torvelio.core.filters.GenericPrincipal;
import com.torvelio.core.filters.UserDefinedRole;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The configuration of a space container, as its admin reports it and takes it back
 * (IJSpaceContainerAdmin.getConfig/setConfig): names, home directory, security, directory
 * services (Jini lookup, JNDI, JMS) and the space schemas it offers.
 */
public class ContainerConfig implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String containerName;
	public String containerHostName;
	public String homeDir;
	public String license;

	/** Container socket port. */
	public int socketPort;

	/** Security mode of the container ("FULL_CONTROL" or another mode name). */
	public String securityMode;
	public String adminName;
	public String adminPassword;
	public GenericPrincipal[] usersInfo;
	public UserDefinedRole[] userDefinedRoles;

	public String jndiUrl;
	/** Jini lookup groups, comma separated. */
	public String lookupGroups;
	public boolean unicastEnabled;
	/** Lookup host of unicast discovery. */
	public String unicastURL;

	public boolean jmsEnabled;
	public boolean jmsInternalJndiEnabled;
	public boolean jmsExtJndiEnabled;

	private boolean jndiEnabled;
	private boolean jiniLusEnabled;

	/** space schema name -> SpaceConfig */
	private final Map spaceSchemasMap = new HashMap();

	/**
	 * Every field starts at its Java default: null strings and arrays, a zero port, false flags
	 * and an empty schema map.
	 */
	public ContainerConfig()
	{
	}

	public boolean isJndiEnabled()
	{
		return jndiEnabled;
	}

	public void setJndiEnabled(boolean jndiEnabled)
	{
		this.jndiEnabled = jndiEnabled;
	}

	public boolean isJiniLusEnabled()
	{
		return jiniLusEnabled;
	}

	public void setJiniLusEnabled(boolean jiniLusEnabled)
	{
		this.jiniLusEnabled = jiniLusEnabled;
	}

	/**
	 * @return the space schemas the container offers, by schema name (values are SpaceConfig);
	 *         the container fills this map
	 */
	public Map getSpaceSchemasMap()
	{
		// Returns the live map, not a copy. Entries put through it change this config and travel
		// with it when it is serialized.
		return spaceSchemasMap;
	}
}
