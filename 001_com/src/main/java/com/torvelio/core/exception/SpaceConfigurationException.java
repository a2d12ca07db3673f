/*
 * Checked exception with a message only; it holds no cause and no reference to the configuration.
 */
package com.torvelio.core.exception;

/**
 * The space could not start because its configuration is wrong.
 */
public class SpaceConfigurationException extends Exception
{
	private static final long serialVersionUID = 1L;

	public SpaceConfigurationException(String message)
	{
		super(message);
	}
}
