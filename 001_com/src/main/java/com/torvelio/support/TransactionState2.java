/*
 * Records what one server transaction has done: the entries it created, wrote, read and took, the
 * templates it registered, and the keys it locked. Written entries of classes that the cache
 * engine reports as FIFO are mirrored into fifoEntries. storeEntry and removeEntry keep the two
 * lists in step, so hasFifoEntries can answer without a scan. getList maps a numeric list type to
 * one of the lists.
 */
package com.torvelio.support;

import com.torvelio.core.cache.PEntry;
import com.torvelio.kernel.IStoredList;

import edu.emory.mathcs.backport.java.util.concurrent.ConcurrentHashMap;

import java.util.Map;

import net.jini.core.transaction.server.ServerTransaction;

/**
 * Class that holds the operations of one transaction on different
 * storages (List, ...) of written entries, taken entries, read entries and
 * registered templates.
 */
public class TransactionState2
{
	public ServerTransaction transaction;
	
	public boolean flag;
	
	public IStoredList newEntries;
	
	public IStoredList writtenEntries;
	
	public IStoredList fifoEntries;
	
	public IStoredList readEntries;
	
	public IStoredList takenEntries;
	
	public IStoredList waitingTemplates;
	
	public IStoredList notifyTemplates;
	
	/** locked keys, created lazily */
	private Map lockedKeys;
	
	/**
	 * Stays unset until a FIFO transaction number is assigned to this public field.
	 */
	public long fifoXtnNumber  = FifoXtnTracker.UNSET_TIME;
	
	private CacheEngine cacheEngine;
	

	/**
	 * Constructor.
	 * @param trans the transaction object
	 * @param fifo flag for using FIFO storage
	 * @param cacheEngine the cache, asked which classes are FIFO
	 */
	public TransactionState2(ServerTransaction trans, boolean fifo, CacheEngine cacheEngine)
	{
		transaction = trans;
		this.cacheEngine = cacheEngine;

		// All lists share the same fifo flag. readEntries and the two template lists are created
		// without the third argument that the others get.
		newEntries = StoredListFactory.createStoredList(false, fifo, true);
		writtenEntries = StoredListFactory.createStoredList(false, fifo, true);
		takenEntries = StoredListFactory.createStoredList(false, fifo, true);
		
		readEntries = StoredListFactory.createStoredList(false, fifo);
		waitingTemplates = StoredListFactory.createStoredList(false, fifo);
		notifyTemplates = StoredListFactory.createStoredList(false, fifo);
		
		fifoEntries = StoredListFactory.createStoredList(false, fifo, true);
	}

	/** stores entry reference to data structures */
	public void storeEntry(PEntry entry)
	{
		writtenEntries.store(entry);
		// fifo classes are also kept in a separate list
		if (cacheEngine.isFifoClass(entry.m_EntryHolder.m_ClassNumeration))
			fifoEntries.store(entry);
	}

	/** check  is entry in list */
	public boolean containsEntry(PEntry entry)
	{
		return writtenEntries.contains(entry);
	}

	/** remove entry from the written list  */
	public void removeEntry(PEntry entry)
	{
		// The FIFO copy is removed only if the entry was in the written list, which keeps
		// fifoEntries a subset of writtenEntries.
		if (writtenEntries.removeByObject(entry))
			// fifo classes are also kept in a separate list
			if (cacheEngine.isFifoClass(entry.m_EntryHolder.m_ClassNumeration))
				fifoEntries.removeByObject(entry);
	}
	 
	/** lock UID */
	public void lockKey(String key)
	{
		
		// The map is created lazily under this object's lock and checked again inside, so two
		// threads locking at once create only one map.
		if (lockedKeys == null)
		{
			synchronized(this)
			{
				if (lockedKeys == null)
				{
					lockedKeys = new ConcurrentHashMap();
				}
			}
		}
		lockedKeys.put(key, key);
	}
	
	/** is UID locked */
	public boolean isKeyLocked(String key)
	{
		// Before any key has been locked there is no map, so every key counts as unlocked.
		if (lockedKeys == null)
			return false;
			
		return lockedKeys.containsKey(key);
	}

	 /** unlock UID */
	public void unlockKey(String key)
	{
		if (lockedKeys != null)
			lockedKeys.remove(key);
	}

	
	/* return IStoredList by specified list type */
	public IStoredList getList(int list_type)
	{
		IStoredList ret = null;
		switch (list_type)
		{
			case  1: ret = newEntries; break;
			case  3: ret = readEntries; break;
			case  4: ret = takenEntries; break;
			case  5: ret = fifoEntries; break;
			// Types 1, 3, 4 and 5 pick their own list. Every other value, including 0 and 2,
			// returns writtenEntries.
			default: ret = writtenEntries;
		}
		return ret;
	}
	
	public boolean hasFifoEntries()
	{
		return !fifoEntries.isEmpty();
	}

}
