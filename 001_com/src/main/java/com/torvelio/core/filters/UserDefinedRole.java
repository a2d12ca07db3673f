/*
 * Public, changeable bean of a role's name, the name it had before an edit, its inherited basic
 * roles and its per-class restrictions. The constructor stores the given list and map by reference
 * and leaves previousName null, and toString returns the name.
 */
package com.torvelio.core.filters;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * A role defined by the administrator for the default security filter: the basic roles it
 * inherits ("R" read, "W" write) and the entry classes it is restricted to, each with its list of
 * GenericPrincipal.Attribute (field name and value).
 */
public class UserDefinedRole implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String name;
	/** the name before the last edit, or null */
	public String previousName;
	/** one-letter names of the inherited basic roles */
	public List inheritRoles;
	/** entry class name -> List of GenericPrincipal.Attribute */
	public Map restrictedEntries;

	public UserDefinedRole(String name, List inheritRoles, Map restrictedEntries)
	{
		this.name = name;
		this.inheritRoles = inheritRoles;
		this.restrictedEntries = restrictedEntries;
	}

	public String toString()
	{
		return name;
	}
}
