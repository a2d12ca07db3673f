/*
 * Holds the state one cache operation collects, so the engine can pass a single object through
 * storage reads, FIFO handling and replication. The atomic in-use flag lets a pool hand each
 * context to one caller at a time. reset clears the per-operation fields for the next caller,
 * while the storage context and iterators are left for the pool to release. flushPending merges
 * sync replication data from the storage adapter context into pendingDetails, turning it into a
 * list as more data arrives.
 */
package com.torvelio.support;

import com.torvelio.core.EntryHolder;

import edu.emory.mathcs.backport.java.util.concurrent.atomic.AtomicBoolean;

import java.util.ArrayList;
import java.util.List;

/**
 * Per-operation cache context handed out by ContextPool: the storage adapter context, the
 * iterators opened under it, the pending FIFO record and the sync-replication data collected
 * while the operation runs. Pooled contexts are reset and reused; temporary ones are dropped.
 */
public class OperationContext
{
	/**
	 * Guards handing out: tryAcquire and release flip it atomically, so two callers never hold the
	 * same context at once.
	 */
	private final AtomicBoolean inUse = new AtomicBoolean(false);

	// true if this context belongs to the pool, false for a temporary one
	private final boolean pooled;

	/** storage adapter context attached to this cache context */
	public ValueHolder saContext;

	/** iterators (SpaceAdapterBase) opened under this context, closed when its storage is released */
	private ArrayList iterators;

	/** recent FIFO record of the current operation, marked done/ready when the operation ends */
	public RecentFifoManager.FifoRecentEntryData pendingRecord;
	/** original entry to look for FIFO write templates with */
	public EntryHolder pendingFifoDetails;
	/** set while scanning when FIFO templates were skipped and wait for the entry */
	public boolean pendingFifoTemplates;

	/** sync replication data moved here from the storage adapter context (see flushPending) */
	public Object pendingDetails;
	/** set once the collected sync replication data was sent */
	public boolean replicationSent;
	/** a multiple operation: the replication data is sent as one group */
	public boolean syncReplicationRequired;
	/** sync replication is disabled for this operation */
	public boolean skipSyncReplication;

	/** set while the engine executes a template operation with this context */
	public boolean processing;

	/** FIFO transaction clock of the cache, read by FIFO searches */
	public FifoXtnTracker fifoClock;
	// a FIFO search was prepared during this operation
	private boolean fifoSearch;
	// the context is used by a recents FIFO thread
	private boolean fifoThread;

	/** token index lists collected by the cache for a compound token match */
	private ArrayList tokenList;


	public OperationContext(boolean pooled)
	{
		this.pooled = pooled;
	}

	/** @return false if the context is already in use */
	public boolean tryAcquire()
	{
		// When several callers race, only one of them gets true.
		return inUse.compareAndSet(false, true);
	}

	/** @return false if the context was not in use */
	public boolean release()
	{
		// Returns the previous flag, so a second release in a row returns false.
		return inUse.getAndSet(false);
	}

	public boolean isPooled()
	{
		return pooled;
	}

	/** marks the context as used by a recents FIFO thread */
	public void markFifoThread()
	{
		fifoThread = true;
	}

	public boolean isFifoThread()
	{
		return fifoThread;
	}

	public void prepareFifoSearch()
	{
		fifoSearch = true;
	}

	/** @return true if a FIFO search was prepared and the FIFO clock is known */
	public boolean shouldCheckFifoXtns()
	{
		return fifoSearch && fifoClock != null;
	}

	public ArrayList getIterators()
	{
		// Created on first use, sized for one iterator.
		if (iterators == null)
			iterators = new ArrayList(1);
		return iterators;
	}

	public ArrayList getTokenList()
	{
		return tokenList;
	}

	/** @return a new empty token list, kept as this context's token list */
	public ArrayList createTokenList()
	{
		// Replaces any earlier list, so a caller still holding the old list no longer sees what is
		// added here.
		tokenList = new ArrayList();
		return tokenList;
	}

	/**
	 * Moves the sync replication data the storage adapter collected in its context to this
	 * context. Data already held here is kept first.
	 */
	public void flushPending()
	{
		if (saContext == null || saContext.value == null)
			return;
		Object collected = saContext.value;
		// Cleared so that a later flush does not move the same data twice.
		saContext.value = null;

		if (pendingDetails == null)
		{
			pendingDetails = collected;
			return;
		}
		List all;
		// Example: pending A and collected [B, C] end as [A, B, C]; a list that is already pending
		// is extended in place, not copied.
		if (pendingDetails instanceof List)
			all = (List) pendingDetails;
		else
		{
			all = new ArrayList();
			all.add(pendingDetails);
			pendingDetails = all;
		}
		if (collected instanceof List)
			all.addAll((List) collected);
		else
			all.add(collected);
	}

	/**
	 * Resets the per-operation fields. The in-use flag, the pool flag, the iterators and the
	 * storage context stay; releasing them is the pool's job.
	 */
	public void reset()
	{
		// Fields go back to their constructor values; fifoClock is not cleared here.
		pendingRecord = null;
		pendingFifoDetails = null;
		pendingFifoTemplates = false;
		pendingDetails = null;
		replicationSent = false;
		syncReplicationRequired = false;
		skipSyncReplication = false;
		processing = false;
		fifoSearch = false;
		fifoThread = false;
		tokenList = null;
	}
}
