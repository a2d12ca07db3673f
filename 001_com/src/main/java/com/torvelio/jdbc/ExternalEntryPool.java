/*
 * Keeps a shared stack of ExternalEntry objects for reuse, and its methods lock on the stack.
 * Callers take an entry, which getExternalEntry resets to the given class, values and names. They
 * hand it back through set or release, which behave the same.
 */
package com.torvelio.jdbc;

import com.torvelio.core.client.ExternalEntry;

import java.util.Stack;

/**
 * A thread safe pool for ExternalEntries.
 */
public class ExternalEntryPool {
    
    public static Stack pool = new Stack();
    
    public static int maxSize = 100;

	/**
	 * An empty pool yields a newly built entry instead of waiting for one to be returned.
	 */
	public static ExternalEntry get() {
    	synchronized(pool) {
    		ExternalEntry entry = null;
    		if(pool.empty()) {
    			entry = new ExternalEntry("");
    		}
    		else {
    			entry = (ExternalEntry)pool.pop();
    		}
    		return entry;
    	}
    }
	
	public static ExternalEntry getExternalEntry(String className, Object[] fieldValues, String[] fieldNames) {
			ExternalEntry entry = get();
			return resetEntry(null,className,fieldValues,fieldNames,entry);
	}
	
	public static ExternalEntry getExternalEntry(String uid) {
			ExternalEntry entry = get();
			return resetEntry(uid,null,null,null,entry);
	}

	/**
	 * Clears every other attribute too, so nothing from the entry's earlier use carries into the
	 * new one.
	 */
	private static ExternalEntry resetEntry(String uid, String className,
			Object[] fieldValues, String[] fieldNames, ExternalEntry entry) {
		
		entry.setUID(uid);
		entry.setClassName(className);
		entry.setFieldsValues(fieldValues);
		entry.setFieldsNames(fieldNames);
		entry.setSuperClassesNames(null);
		entry.setFieldsTypes(null);
		entry.setIndexIndicators(null);
		entry.setReplicatable(false);
		entry.setMultipleUIDs(null);
		entry.setReturnOnlyUids(false);
		entry.setFifo(false);
		entry.setExtendedMatchCodes(null);
		entry.setRangeValues(null);
		return entry;
	}

    public static void set(ExternalEntry entry) {
    	synchronized (pool) {
    		// The size check runs before the push, so the pool can hold maxSize + 1 entries. With
    		// maxSize 100, a pool of 100 still accepts one more, and entries offered after that
    		// are not kept.
    		if(pool.size() <= maxSize) pool.push(entry);
		}
    }
    
	public static void release(ExternalEntry entry) {
    	synchronized (pool) {
    		if(pool.size() <= maxSize) pool.push(entry);
		}
    }
	
	public static void changeMaxSize(int newMaxSize){
		synchronized (pool) {
			maxSize = newMaxSize;
		}
	}
	
	public static int size() {
		synchronized (pool) {
			return pool.size();
		}
	}

	
}
