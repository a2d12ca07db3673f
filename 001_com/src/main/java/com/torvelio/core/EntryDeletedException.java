/*
 * Checked exception holding a single flag, set once in the constructor; the no-argument form sets
 * it false.
 */
package com.torvelio.core;

/**
 * Thrown inside the engine when the entry an operation works on has been deleted meanwhile.
 * The engine keeps shared instances, so the stack trace does not describe the throw site.
 */
public class EntryDeletedException extends Exception
{
	private static final long serialVersionUID = 1L;

	/** true when the entry was deleted by the operation's own transaction. */
	private final boolean m_DeletedByOwnTxn;

	public EntryDeletedException()
	{
		this(false);
	}

	public EntryDeletedException(boolean deletedByOwnTxn)
	{
		// No message or cause is passed up, so getMessage returns null.
		m_DeletedByOwnTxn = deletedByOwnTxn;
	}

	/**
	 * @return true when the entry was deleted by the operation's own transaction
	 */
	public boolean deletedByOwnTxn()
	{
		return m_DeletedByOwnTxn;
	}
}
