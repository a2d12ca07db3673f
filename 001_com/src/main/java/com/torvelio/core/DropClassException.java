/*
 * Checked exception that keeps the class name apart from the message, so a caller can read it
 * without parsing text.
 */
package com.torvelio.core;

/**
 * Thrown when a class cannot be dropped from the space: the name is invalid, the class is
 * unknown, or it still has an active subclass.
 */
public class DropClassException extends Exception
{
	private static final long serialVersionUID = 1L;

	/** Name of the class whose drop failed. */
	private final String m_ClassName;

	public DropClassException(String message, String className)
	{
		super(message);
		// Stored as given; it is not added to the message here.
		m_ClassName = className;
	}

	/**
	 * @return the name of the class whose drop failed
	 */
	public String getClassName()
	{
		return m_ClassName;
	}
}
