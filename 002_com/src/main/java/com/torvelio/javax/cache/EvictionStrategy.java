package com.torvelio.javax.cache;

/**
 * EvictionStrategy classes are responsible for managing an in memory cache of entries. Cache entries are kept in memory
 * and evicted from memory based on algorithm included in the implementation of this interface. EvictionStrategy may
 * decide to evict objects using various considerations. For example, it is possible to remove the oldest inactive
 * entries from an in memory cache to the database and only the most recently accessed entries may be retained.
 * <p>
 * In addition, the strategy controls the creation of CacheEntry objects.
 */

public interface EvictionStrategy
{
    /**
     * Creates a cache entry using the EvictionStrategy.
     * 
     * @param entryObject
     *            this is the object that is to be contained within the entry
     * @param id
     *            the id of the object
     * @param version
     *            this is the version number given to the object when it was retrieved from the datastore, and can be
     *            used by the Cache to compare with the existing version when storing.
     * @param evictParam
     *            a parameter that may be used to give some prioriry to the entry
     * 
     * @return the created cache entry.
     */
    public CacheEntry createEntry(Object entryObject, Object id, long version, int evictParam);

    /**
     * Discard the specified CacheEntry
     * 
     * @param entry
     */
    public void discardEntry(CacheEntry entry);

    /**
     * touchEntry This is called to update the access to an existing entry.
     * 
     * @param entry
     *            the entry to update with a new access
     */
    public void touchEntry(CacheEntry entry);

    /**
     * evict This is called when it is necessary to free up memory. The Replacement strategy may use any algorithm to
     * determine which objects should be removed, ideally leaving the ideal working set of objects in the cache. The
     * strategy may choose to store the new object, or discard it. If the object is discarded then the strategy should
     * be responsible for storing the information to a Cache Store.
     * 
     * @param cache
     *            the cache to evict objects from
     */
    public int evict(Cache cache);

    /**
     * Takes no Cache, unlike evict, so it has no cache to store discarded objects through.
     */
    public void clear();
}
