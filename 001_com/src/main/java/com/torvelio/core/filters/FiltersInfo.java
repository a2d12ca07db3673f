/*
 * Serializable bean of public fields that describes one filter: a flag per intercepted operation
 * and, for the default security filter, the arrays of users and roles. toString gives the filter
 * name, and isDefaultSecurityFilter decides by that name alone.
 */
package com.torvelio.core.filters;

import java.io.Serializable;
import java.util.Vector;

/**
 * Configuration of one space filter, as kept with the space attributes and edited by the space
 * browser: the filter class and its parameters URL, whether it is enabled, the operations it is
 * called on and, for the default security filter, its users and user-defined roles.
 */
public class FiltersInfo implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;

	/** name of the default security filter */
	public static final String DEFAULT_SECURITY_FILTER = "DefaultSecurityFilter";

	/** column names of the filter's users table */
	public static final Vector tableColNames = new Vector();
	/**
	 * Filled once at class load; the one Vector is shared by every instance and stays changeable
	 * through the public field.
	 */
	static
	{
		tableColNames.add("User Name");
	}

	public String filterName;
	public String filterClassName;
	/** URL of the filter's parameters, or null */
	public String paramURL;
	public boolean enabled;
	/** the filter checks the caller's security context */
	public boolean secured;

	public boolean beforeWrite;
	public boolean afterWrite;
	public boolean beforeRead;
	public boolean beforeTake;
	public boolean beforeNotify;
	public boolean beforeUpdate;
	public boolean afterUpdate;
	public boolean afterRemove;
	public boolean beforeGetAdmin;
	public boolean beforeClean;

	/** users of the default security filter */
	public GenericPrincipal[] usersInfo;
	/** roles defined for the default security filter */
	public UserDefinedRole[] userDefinedRoles;

	public boolean isDefaultSecurityFilter()
	{
		// Compared ignoring case, so "defaultsecurityfilter" also counts; a null filterName gives
		// false.
		return DEFAULT_SECURITY_FILTER.equalsIgnoreCase(filterName);
	}

	public String toString()
	{
		return filterName;
	}

	/** a copy whose fields can be changed without touching this one (the user and role arrays are copied too) */
	public Object clone()
	{
		try
		{
			// Object.clone already copies every field, strings and flags included; only the arrays
			// need the extra step below.
			FiltersInfo copy = (FiltersInfo) super.clone();
			if (usersInfo != null)
				copy.usersInfo = usersInfo.clone();
			if (userDefinedRoles != null)
				copy.userDefinedRoles = userDefinedRoles.clone();
			return copy;
		}
		catch (CloneNotSupportedException e)
		{
			// Cannot happen because the class implements Cloneable.
			throw new InternalError(e.toString());
		}
	}
}
