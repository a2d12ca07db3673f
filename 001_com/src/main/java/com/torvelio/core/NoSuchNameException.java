/*
 * A checked exception carrying only a message, for a space name the container does not host.
 */
package com.torvelio.core;

/**
 * Thrown by the container when no space of the requested name is hosted by it.
 */
public class NoSuchNameException extends Exception
{
	private static final long serialVersionUID = 1L;

	public NoSuchNameException(String message)
	{
		super(message);
	}
}
