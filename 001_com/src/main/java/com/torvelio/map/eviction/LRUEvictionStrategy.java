/*
 * Reuses the FIFO chain and its eviction; touchEntry moves an accessed cell back to the tail, so
 * eviction reaches it last.
 */
package com.torvelio.map.eviction;

import com.torvelio.javax.cache.CacheEntry;

/**
 * Evicts the least recently used entries first: as {@link FIFOEvictionStrategy}, but an entry
 * that is accessed moves to the tail of the chain again.
 */
public class LRUEvictionStrategy extends FIFOEvictionStrategy
{
    public void touchEntry(CacheEntry entry)
    {
        _chain.touch((Chain.CacheEntryCell) entry);
    }
}
