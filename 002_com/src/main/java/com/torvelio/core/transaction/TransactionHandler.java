package com.torvelio.core.transaction;

import com.torvelio.core.XtnEntry;
import com.torvelio.kernel.pool.ResourcePool;

import java.util.concurrent.ConcurrentHashMap;
import edu.emory.mathcs.backport.java.util.concurrent.locks.Lock;
import edu.emory.mathcs.backport.java.util.concurrent.locks.ReadWriteLock;
import edu.emory.mathcs.backport.java.util.concurrent.locks.ReentrantReadWriteLock;

import java.util.Map;

import net.jini.core.transaction.server.ServerTransaction;

/**
 * Tracks in-progress transactions in two concurrent tables, one keyed by transaction and one by
 * UID string. Both tables should hold the same entries.
 */
public class TransactionHandler {
	/**
	 * Table of all the transactions in process. The map is concurrent so no
	 * need to provide synch here
	 */
	private final ConcurrentHashMap<ServerTransaction, XtnEntry> m_XtnTable = new ConcurrentHashMap<ServerTransaction, XtnEntry>();

	private static final int MAX_LOCKS = 100;// the maximum number of transaction
	// locks
	private ResourcePool<ReadWriteLockResource> _locksPool = new ResourcePool<ReadWriteLockResource>(new ReadWriteLockFactory(), 0, MAX_LOCKS);
	/**
	 * One shared lock for the handler. writeLock() and readLock() always return the same objects,
	 * so the separate calls in removeTransaction lock and unlock the same lock.
	 */
	private final ReadWriteLock _txLock = new ReentrantReadWriteLock();

	// Map of transactions keyed by their UID string
	final private Map<String, XtnEntry> m_XtnIdTable = new ConcurrentHashMap<String, XtnEntry>();

	private final Map<ServerTransaction, Long> m_TimedLocalXtns = new ConcurrentHashMap<ServerTransaction, Long>();

	public Map<ServerTransaction, XtnEntry> getXtnTable() {
		return m_XtnTable;
	}

	public ResourcePool<ReadWriteLockResource> getLocksPool() {
		return _locksPool;
	}

	public ReadWriteLock getTxLock() {
		return _txLock;
	}

	public Map<String, XtnEntry> getXtnIdTable() {
		return m_XtnIdTable;
	}

	public Map<ServerTransaction, Long> getTimedLocalXtns() {
		return m_TimedLocalXtns;
	}

	/**
	 * Get an exclusive lock
	 */
	public Lock getTxWriteLock() {
		return getTxLock().writeLock();
	}

	/**
	 * Get a shared lock.
	 *
	 * @return The Lock object obtained.
	 */
	public Lock getTxReadLock() {
		return getTxLock().readLock();
	}

	/**
	 * Registers the entry under both keys and returns it unchanged. A second entry with the same
	 * transaction or UID replaces the earlier mapping in that table.
	 */
	public XtnEntry addTransaction(XtnEntry xtnEntry) {
		m_XtnTable.put(xtnEntry.m_Transaction, xtnEntry);
		m_XtnIdTable.put(xtnEntry.m_UIDStr, xtnEntry);
		return xtnEntry;
	}

	// Remove the transaction
	public void removeTransaction(XtnEntry xtnEntry) {
		// The exclusive lock covers both removals. A thread holding the tx read lock therefore
		// never sees the entry gone from one table but still in the other.
		getTxWriteLock().lock();
		try {
			getXtnIdTable().remove(xtnEntry.m_UIDStr);
			getXtnTable().remove(xtnEntry.m_Transaction);
		} finally {
			getTxWriteLock().unlock();
		}
	}
}
