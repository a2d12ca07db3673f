/*
 * A mutable holder of one transaction's state in this space. The engine reads and updates its
 * public flags and timestamps directly. A copy constructor duplicates every field.
 */
package com.torvelio.core;

import com.torvelio.kernel.time.SystemTime;

import java.io.Serializable;

import net.jini.core.transaction.server.ServerTransaction;

/**
 * The state of a transaction as the engine keeps it. It is serializable: the engine marshals a
 * copy of it into storage and into replication when the transaction is prepared or committed,
 * and rebuilds XtnEntry objects from such copies on recovery.
 */
public class XtnInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** The transaction. */
	public ServerTransaction m_Transaction;

	/** UID string of the transaction inside this space. */
	public String m_UIDStr;

	/** Transaction status, as the engine sets it through prepare, commit and abort. */
	public int m_Status;

	/** false once the transaction was committed or aborted. */
	public boolean m_Active = true;

	/** true when this space is the only participant of the transaction. */
	public boolean m_SingleParticipant;

	/** true when the transaction changed anything in the space. */
	public boolean m_AnyUpdates;

	/** true when the transaction was already prepared. */
	public boolean m_AlreadyPrepared;

	/** Time the commit or rollback started. */
	public long m_CommitRollbackTimeStamp;

	/** Time the transaction joined this space. */
	public long m_startTime;

	/**
	 * The status stays 0 and the flags stay false, except m_Active, which starts true. The start
	 * time is read from SystemTime when the object is built, not taken from the transaction.
	 */
	public XtnInfo(ServerTransaction txn, String uidStr)
	{
		m_Transaction = txn;
		m_UIDStr = uidStr;
		m_startTime = SystemTime.timeMillis();
	}

	/**
	 * Copies every field of the given transaction info.
	 */
	public XtnInfo(XtnInfo xtnInfo)
	{
		// The copy is shallow, so both objects share the same ServerTransaction. Later changes to
		// either object's primitive fields do not reach the other.
		m_Transaction = xtnInfo.m_Transaction;
		m_UIDStr = xtnInfo.m_UIDStr;
		m_Status = xtnInfo.m_Status;
		m_Active = xtnInfo.m_Active;
		m_SingleParticipant = xtnInfo.m_SingleParticipant;
		m_AnyUpdates = xtnInfo.m_AnyUpdates;
		m_AlreadyPrepared = xtnInfo.m_AlreadyPrepared;
		m_CommitRollbackTimeStamp = xtnInfo.m_CommitRollbackTimeStamp;
		m_startTime = xtnInfo.m_startTime;
	}
}
