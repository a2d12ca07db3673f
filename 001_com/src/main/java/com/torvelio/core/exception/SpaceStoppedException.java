/*
 * A SpaceUnavailableException for the stopped or closed case, so handlers of the broader type also
 * catch it.
 */
package com.torvelio.core.exception;

/**
 * The space member is stopped or closed.
 */
public class SpaceStoppedException extends SpaceUnavailableException
{
	private static final long serialVersionUID = 1L;

	public SpaceStoppedException(String spaceMemberName, String message)
	{
		super(spaceMemberName, message);
	}
}
