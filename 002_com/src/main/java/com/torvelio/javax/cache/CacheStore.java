package com.torvelio.javax.cache;

import java.util.Collection;
import java.util.Map;

/**
 * The CacheStore interface is an enhancement to the original JSR107 (Cache) API in order
 * to provide the storing of objects to the Cache, so that if they are not already in the 
 * database then they may be added.
 */
public interface CacheStore extends CacheLoader
{
	public void store(Object obj, Object entry);
	
	/**
	 * Bulk counterpart of store. eraseAll is the bulk counterpart of erase.
	 */
	public void storeAll(Map map);
	
	public void erase(Object obj);
	
	public void eraseAll(final Collection collection);
}
