/*
 * Holds the tables that one cache engine shares between its threads: entries, templates and
 * transactions in concurrent maps, the template indexes by class numeration and by class name, and
 * the entry count. When FIFO transactions are ordered it also holds the FIFO tracker.
 */
package com.torvelio.support;

import com.torvelio.core.cache.PTypeMap;

import edu.emory.mathcs.backport.java.util.concurrent.ConcurrentHashMap;

/**
 * The cache's tables: entries and templates by UID, transactions, the per-type template indexes
 * (by class numeration and by class name) and the FIFO transaction clock.
 */
public class CacheState
{
	/** UID -> PEntry */
	public final ConcurrentHashMap entries = new ConcurrentHashMap();
	/** UID -> EntryWrapper */
	public final ConcurrentHashMap templates = new ConcurrentHashMap();
	/** ServerTransaction -> TransactionState2 */
	public final ConcurrentHashMap transactions = new ConcurrentHashMap();
	/** class numeration -> TypeInfo */
	public final PTypeMap typeIndexes = new PTypeMap();
	/** class name -> TypeInfo */
	public final ConcurrentHashMap typeIndexesByName = new ConcurrentHashMap();
	/** number of entries in the cache */
	public int entryCount;
	/** FIFO transaction numbers; kept only with sequential FIFO transactions */
	public final FifoXtnTracker fifoXtnInfo;

	/**
	 * @param fifoXtns true if the engine orders FIFO transactions (engine.sequential_fifo_xtns)
	 */
	public CacheState(boolean fifoXtns)
	{
		// Null when FIFO transactions are not ordered, so every user of fifoXtnInfo has to check
		// for null first.
		fifoXtnInfo = fifoXtns ? new FifoXtnTracker() : null;
	}
}
