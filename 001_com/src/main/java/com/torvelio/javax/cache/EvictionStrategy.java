package com.torvelio.javax.cache;

import com.torvelio.map.Attribute;

/**
 * Based on the eviction strategy and the policy the CacheManager periodically
 * removes CacheEntry object from the volatile Cache memory. 
 *                                                                   
 */
public interface EvictionStrategy {

	/**
	 * Builds the entry the strategy will track; the second form also takes index attributes.
	 */
	public CacheEntry createEntry(Object key, Object value , long version ,  int operationType);

	public CacheEntry createEntry(Object key, Object value , Attribute[] indexes,  long version ,int operationType);

	/**
	 * Notify the strategy to discard this entry
	 *
	 * @param cacheEntry The entry to be removed
	 */
	public void discardEntry(CacheEntry cacheEntry);

	/**
	 * Discard entries marked for removal from cache according to the eviction
	 * strategy policy.
	 * 
	 * @param cache the cache 
	 * @return int number of entries evicted
	 */
	public int evict(Cache cache);

	/**
	 * Notify the strategy use to touch the entry
	 *
	 * @param cacheEntry The entry to be touch
	 */
	public void touchEntry(CacheEntry cacheEntry);

	/**
	 * Clear the strategy internal data structure
	 */
	public void clear();

}
