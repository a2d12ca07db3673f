/*
 * Remote exception that keeps, besides its message, the name of the member that could not serve,
 * returned by getSpaceName.
 */
package com.torvelio.core.exception;

import java.rmi.RemoteException;

/**
 * The space member cannot serve the call (stopped, closed or not reachable). It is a
 * RemoteException, so it travels through every remote space method.
 */
public class SpaceUnavailableException extends RemoteException
{
	private static final long serialVersionUID = 1L;

	private final String _spaceMemberName;

	public SpaceUnavailableException(String spaceMemberName, String message)
	{
		super(message);
		// Kept apart from the message, so callers read the member name without parsing text.
		_spaceMemberName = spaceMemberName;
	}

	/** Name of the space member that is unavailable. */
	public String getSpaceName()
	{
		return _spaceMemberName;
	}
}
