/*
 * Subclass of CacheManager whose constructor stores the newest instance in a static field. Static
 * test helpers use it to change the eviction quota, read entries in LRU order, compare them with
 * expected entries and run one eviction batch. An instance must be constructed before any helper
 * is called.
 */
package com.torvelio.core.cache;

import com.torvelio.core.EntryHolder;
import com.torvelio.core.JSpaceEngine;
import com.torvelio.core.sadapter.IStorageAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.jini.core.entry.Entry;
import java.util.Arrays;

/**
 *  Test Adapter - used only for testing purposes to expose internal members of 
 *                 com.torvelio.core.cache.CacheManager that are usually unavailable 
 *                 in the com.torvelio.core hierarchy.
 */
public class CacheManagerTestAdapter extends CacheManager {

	public static CacheManager _cacheManager;
	
	public CacheManagerTestAdapter(IStorageAdapter sa, JSpaceEngine engine,
			String spaceName) 
	{
		super(sa, engine, spaceName);
		_cacheManager = this;
	}
	
	public static void setEvictionBatch(int evictionBatchSize) {
		_cacheManager._evictionQuota = evictionBatchSize; 
	}
	
	
	public static List<EntryHolder> getLRUEntries() {
		// returns LRU entries ordered according to the LRU chain
		LRUCell cell = _cacheManager.m_LRUChain.getLRU();
		List<EntryHolder> entries = new ArrayList<EntryHolder>();
		
		while (cell != null) {
			// a cell without an element ends the list
			if (cell.m_Element == null)
				break;
			
			PEntry p = (PEntry) cell.m_Element;
			EntryHolder entry = p.m_EntryHolder;
			entries.add(entry);
			
			cell = cell.m_Next;
		}
		
		return entries;
	}
	
	
	public static boolean validateEntries(List entries, boolean orderSensitive) {
		
		List<EntryHolder> cacheEntries = getLRUEntries();
		// The sizes must match first, because the loops below only walk the cache list.
		if (cacheEntries.size() != entries.size()) {
			System.out.println("Entries list size doesn't match - " + cacheEntries.size() + " " + entries.size());
			return false;
		}
		
		
		for (int i=0; i<cacheEntries.size(); i++) {
			EntryHolder entryHolder = cacheEntries.get(i);
			
			if (!orderSensitive) {
				
				// Unordered mode only checks that some expected entry equals this entry's field
				// values, and a match is not consumed. For example, cache entries A, A against
				// expected entries A, B both pass when the sizes are equal.
				boolean foundMatch = false;
				Iterator iter = entries.iterator();
				while (iter.hasNext()) {
					Entry entry = (Entry) iter.next(); 
					if (entry.equals(entryHolder.m_FieldsValues)) {
						foundMatch = true;
						break;
					}
				}
				
				if (!foundMatch) {
					System.out.println("No match found for:" + Arrays.toString(entryHolder.m_FieldsValues));
					return false;
				}
			}
			else {
				// order sensitive
				Entry entry = (Entry) entries.get(i);
				if (!entry.equals(entryHolder.m_FieldsValues)) {
					System.out.println("Entries don't match:" + entry + " != " + Arrays.toString(entryHolder.m_FieldsValues));
					return false;
				}
			}
		}
		
		return true;
		
	}
	
	
	public static void EvictBatch() {
		// delegate this call to the actual CacheManager
		_cacheManager.evictBatch();
	}
	
}
