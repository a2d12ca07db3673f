/*
 * Prints standard-output messages for the admin commands' missing parameters and failed lookups,
 * and finds an attribute entry of a given class in a service's attribute sets.
 */
package com.mileren.admin.cli;

import java.util.logging.Logger;

import net.jini.core.entry.Entry;

public class CLIUtilities
{ 
	public static final Logger _logger = Logger.getLogger("com.mileren.admin");

	/**
	 * The parameter is printed after a dash, e.g. "url" gives: Parameter "-url" must be provided.
	 */
	public static void printMissingParameterMessage(String parameter)
	{
		System.out.println("Parameter \"-" + parameter + "\" must be provided.");
	}

	/**
	 * Used when either of two parameters would do, e.g. "url" and "name" give: Parameter "-url" or
	 * "-name" must be provided.
	 */
	public static void printMissingParametersMessage(String parameter1, String parameter2)
	{
		System.out.println("Parameter \"-" + parameter1 + "\" or \"-" + parameter2 + "\" must be provided.");		
	}

	public static void printMissingValueMessage(String object)
	{
		System.out.println(object + " value must be provided.");
	}

	public static void printMissingNameMessage(String object)
	{
		System.out.println(object + " name must be provided.");
	}

	/**
	 * The URL is printed as given, so a null prints as "null".
	 */
	public static void printWrongServiceURLMessage(String url)
	{
		System.out.println("Service is not found using the URL: " + url);
	}

	public static void printWrongContainerURLMessage(String url)
	{
		System.out.println("Container is not found using the URL: " + url);
	}

	public static void printWrongSpaceURLMessage(String url)
	{
		System.out.println("Space is not found using the URL: " + url);
	}

	public static void printWrongClusterMemberMessage(String member)
	{
		System.out.println("Cluster member is not found using the member name: " + member);
	}

	/**
	 * Returns the first entry of the given class (or a subclass) in a service's attribute
	 * sets, or null when there is none.
	 */
	public static Entry getEntryClass(Entry[] entries, Class entryClass)
	{
		if (entries == null)
			return null;
		for (int i = 0; i < entries.length; i++)
		{
			// isInstance matches the class and its subclasses, while null elements never match, so
			// the loop stops at the first entry of a fitting type and returns null when none is
			// found.
			if (entryClass.isInstance(entries[i]))
				return entries[i];
		}
		return null;
	}
}
