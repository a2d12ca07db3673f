/*
 * Carries its result in public fields that are filled and read directly. The four-argument
 * constructor sets all fields but m_leaseProxy, which stays null unless assigned afterwards. The
 * no-argument constructor leaves every field null or false.
 */
package com.torvelio.core;

import java.io.Serializable;

/**
 * The answer of a read, take or update operation, as the space returns it to the proxy.
 * <p>
 * An answer without an entry packet carries the UID and run UID of the template that stays
 * pending in the space, so the proxy can ask later whether an answer is still on its way
 * (IRemoteJSpace.checkIfPendingAnswer). m_ConflictingXtn tells the proxy that a matching entry
 * was held by a conflicting transaction, so a read/take IfExists has to wait for it.
 */
public class AnswerPacket implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** The matched entry, or null when nothing was matched (yet). */
	public EntryPacket m_EntryPacket;

	/** Lease of an entry written by an update-or-write operation. */
	public LeaseProxy m_leaseProxy;

	/** UID of the template left pending in the space. */
	public String m_TemplateUID;

	/** Run UID of the space instance that holds the pending template. */
	public String m_RunUID;

	/** true when a matching entry was locked by a conflicting transaction. */
	public boolean m_ConflictingXtn;

	public AnswerPacket()
	{
	}

	/**
	 * All four values are stored as given and nothing is checked, so an answer can carry both an
	 * entry and a template UID.
	 */
	public AnswerPacket(EntryPacket entryPacket, String templateUID, String runUID, boolean conflictingXtn)
	{
		m_EntryPacket = entryPacket;
		m_TemplateUID = templateUID;
		m_RunUID = runUID;
		m_ConflictingXtn = conflictingXtn;
	}
}
