/*
 * Overrides getMessage so it returns the text given to the constructor rather than the
 * superclass's own message.
 */
package com.torvelio.core;

import net.jini.core.entry.UnusableEntryException;

/**
 * An UnusableEntryException that carries its reason as a message. UnusableEntryException takes no
 * message, so the reason is kept here and is also the one nested exception.
 */
public class DetailedUnusableEntryException extends UnusableEntryException
{
	private static final long serialVersionUID = 1L;

	private final String m_Message;

	public DetailedUnusableEntryException(String message)
	{
		// The partial entry and the unusable field names are null, so the one nested exception
		// carries the only detail passed up.
		super(null, null, new Throwable[] { new Exception(message) });
		m_Message = message;
	}

	public String getMessage()
	{
		return m_Message;
	}
}
