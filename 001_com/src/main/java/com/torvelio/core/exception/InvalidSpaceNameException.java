/*
 * Checked exception with only a message; it extends Exception directly, so callers must declare or
 * catch it.
 */
package com.torvelio.core.exception;

/**
 * The name given for a new space is not a legal space name. It is the cause of the
 * CreateException thrown by the container.
 */
public class InvalidSpaceNameException extends Exception
{
	private static final long serialVersionUID = 1L;

	public InvalidSpaceNameException(String message)
	{
		super(message);
	}
}
