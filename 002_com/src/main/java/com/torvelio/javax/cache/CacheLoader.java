package com.torvelio.javax.cache;

import java.util.Collection;
import java.util.Map;

/**
 * The CacheLoader defines the interface to the datastore, such that when an object is not found in memory
 * the CacheLoader is called to retrieve it.
 * The API returns a Map of values for a collection of keys, so that the ID of the objects matched to the objects may
 * be returned.
 * If no objects are found a zero length Map is returned rather than a null reference.
 * 
 */
public interface CacheLoader
{

    /**
     * A cache loader should not throw an exception but should log any exceptions encountered.
     * 
     * @param key
     *            Object ID used to locate data object
     * @return object matching the key
     */
    public Object load(Object key);

    /**
     * Bulk form of load. Per the interface contract, keys with no match are absent, and an empty
     * Map, not null, is returned when nothing matches.
     */
    public Map loadAll(Collection keys);

}
