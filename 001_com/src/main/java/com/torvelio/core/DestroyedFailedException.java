/*
 * Checked exception with a message and, through the second constructor, a cause returned by
 * getCause.
 */
package com.torvelio.core;

/**
 * Thrown by the container when a space cannot be destroyed.
 */
public class DestroyedFailedException extends Exception
{
	private static final long serialVersionUID = 1L;

	public DestroyedFailedException(String message)
	{
		super(message);
	}

	public DestroyedFailedException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
