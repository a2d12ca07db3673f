/*
 * Eviction strategy that never evicts: evict returns 0, and clear, discardEntry and touchEntry do
 * nothing, so both createEntry forms return plain BaseCacheEntry objects that nothing here keeps
 * track of.
 */
package com.torvelio.map.eviction;

import com.torvelio.core.client.cache.map.BaseCacheEntry;
import com.torvelio.javax.cache.Cache;
import com.torvelio.javax.cache.CacheEntry;
import com.torvelio.map.Attribute;

public class NoneEvictionStrategy extends AbstractEvictionStrategy
{

    public void clear()
    {

    }

    public void discardEntry(CacheEntry entry)
    {

    }

    public int evict(Cache map)
    {
        // Reports zero entries removed, whatever the cache holds and whatever the inherited batch
        // size is.
        return 0;
    }

    public void touchEntry(CacheEntry entry)
    {

    }

    public CacheEntry createEntry(Object key, Object value, Attribute[] attributes, long version, int lastAction)
    {
        return new BaseCacheEntry(key, value, attributes, version, lastAction);
    }

    public CacheEntry createEntry(Object key, Object value, long version, int lastChange)
    {
        return new BaseCacheEntry(key, value, version, lastChange);
    }
}
