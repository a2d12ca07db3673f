/*
 * Unchecked wrapper that lets a method without a throws clause report a lost connection, keeping
 * the triggering exception as its cause.
 */
package com.torvelio.core.admin;

/**
 * Unchecked exception telling that the connection to a space or container was lost; it wraps
 * the RemoteException that showed it, where a method cannot declare that one.
 */
public class LostConnectionException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public LostConnectionException(Throwable cause)
	{
		super(cause);
	}
}
