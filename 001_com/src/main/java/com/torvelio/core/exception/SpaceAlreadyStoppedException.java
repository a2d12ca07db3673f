/*
 * Counterpart of the already-started case: a checked exception with only a message and no cause.
 */
package com.torvelio.core.exception;

/**
 * Thrown by the space admin when a stop is requested on a space that is already stopped.
 */
public class SpaceAlreadyStoppedException extends Exception
{
	private static final long serialVersionUID = 1L;

	public SpaceAlreadyStoppedException(String message)
	{
		super(message);
	}
}
