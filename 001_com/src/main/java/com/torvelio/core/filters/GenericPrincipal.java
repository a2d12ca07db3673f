/*
 * Holds an immutable name, password and role list, plus a public, replaceable list of user-defined
 * role names and an optional attribute map. The constructor stores the given lists and map by
 * reference without copying, so later changes by the caller show through. getRoles turns the role
 * list into a fresh String array on each call.
 */
package com.torvelio.core.filters;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * A user of the default security filter: name, password (encrypted with DesCipher, except for
 * the user ANONYMOUS), basic roles ("R" read, "W" write, "A" admin) and the names of the
 * user-defined roles given to the user.
 */
public class GenericPrincipal implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String userName;
	private final String password;
	private final List roles;
	/** names of the UserDefinedRoles of the user */
	public List userDefinedRoles;
	/** attributes of the user (name -> value), or null */
	private final Map attributes;
	// a hidden user is kept by the filter but not shown in the users table
	private boolean hidden;

	/** a field restriction of a user-defined role: entries whose field name has this value */
	public static class Attribute implements Serializable
	{
		private static final long serialVersionUID = 1L;

		public String name;
		public Object value;

		public Attribute(String name, Object value)
		{
			this.name = name;
			this.value = value;
		}
	}

	/** the administrator account: no roles */
	public GenericPrincipal(String userName, String password)
	{
		// Passes null for the roles, the user-defined roles and the attributes, so getRoles then
		// returns an empty array.
		this(userName, password, null, null, null);
	}

	public GenericPrincipal(String userName, String password, List roles, List userDefinedRoles, Map attributes)
	{
		this.userName = userName;
		this.password = password;
		this.roles = roles;
		this.userDefinedRoles = userDefinedRoles;
		this.attributes = attributes;
	}

	public String getUserName()
	{
		return userName;
	}

	public String getPassword()
	{
		return password;
	}

	/** @return the basic roles; empty when none */
	public String[] getRoles()
	{
		if (roles == null)
			return new String[0];
		// A new array on each call, so callers cannot change the stored list through it; a
		// non-String element makes toArray throw ArrayStoreException.
		return (String[]) roles.toArray(new String[roles.size()]);
	}

	public boolean isHidden()
	{
		return hidden;
	}

	public String toString()
	{
		return userName;
	}
}
