/*
 * Snapshot of a space's contents as three parallel lists, where position i of each list describes
 * the same class.
 */
package com.torvelio.core.admin;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What a space holds at run time: the names of its classes and, at the same index, the number of
 * entries and of templates of each class.
 */
public class SpaceRuntimeInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * The lists are public and nothing checks that their lengths agree.
	 */
	public List<String> m_ClassNames;
	public List<Integer> m_NumOFEntries;
	public List<Integer> m_NumOFTemplates;

	/**
	 * An empty runtime info (the space browser's placeholder node).
	 */
	public SpaceRuntimeInfo()
	{
		// Empty lists rather than nulls, so callers can iterate without null checks.
		this(new ArrayList<String>(), new ArrayList<Integer>());
	}

	/**
	 * @param classNames class names
	 * @param numOfEntries number of entries of each class, index-aligned with classNames
	 */
	public SpaceRuntimeInfo(List<String> classNames, List<Integer> numOfEntries)
	{
		// The template counts start empty, so in this case m_NumOFTemplates is shorter than
		// m_ClassNames for any non-empty input.
		this(classNames, numOfEntries, new ArrayList<Integer>());
	}

	/**
	 * @param numOfTemplates number of templates of each class, index-aligned with classNames
	 */
	public SpaceRuntimeInfo(List<String> classNames, List<Integer> numOfEntries, List<Integer> numOfTemplates)
	{
		// The lists are stored by reference, so later changes by the caller show through this
		// object.
		m_ClassNames = classNames;
		m_NumOFEntries = numOfEntries;
		m_NumOFTemplates = numOfTemplates;
	}

	/**
	 * The label of the space browser's runtime node.
	 */
	public String toString()
	{
		return "Runtime Info";
	}
}
