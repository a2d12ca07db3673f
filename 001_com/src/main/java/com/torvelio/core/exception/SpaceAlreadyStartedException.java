/*
 * Checked exception with only a message, extending Exception directly rather than a remote
 * exception type.
 */
package com.torvelio.core.exception;

/**
 * Thrown by the space admin when a start is requested on a space that is already started.
 */
public class SpaceAlreadyStartedException extends Exception
{
	private static final long serialVersionUID = 1L;

	public SpaceAlreadyStartedException(String message)
	{
		super(message);
	}
}
