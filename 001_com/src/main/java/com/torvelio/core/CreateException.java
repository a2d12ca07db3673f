/*
 * Checked exception; the one-argument constructor leaves getCause null, and the two-argument one
 * records the cause.
 */
package com.torvelio.core;

/**
 * Thrown when a space or a cluster definition cannot be created. The reason is in the message;
 * the underlying failure, if any, is the cause.
 */
public class CreateException extends Exception
{
	private static final long serialVersionUID = 1L;

	public CreateException(String message)
	{
		super(message);
	}

	public CreateException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
