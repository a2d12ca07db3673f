/*
 * Checked exception with a message and, optionally, the failure that caused it, for a tool to
 * report.
 */
package com.torvelio.cli;

/**
 * Raised by a command-line tool when its command fails; the message says why.
 */
public class CommandException
	extends Exception
{
	private static final long serialVersionUID = 1L;

	public CommandException(String message)
	{
		super(message);
	}

	public CommandException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
