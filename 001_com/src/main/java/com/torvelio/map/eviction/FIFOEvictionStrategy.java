/*
 * Keeps cache entries as the cells of one Chain, shared with LRUEvictionStrategy. createEntry
 * appends a cell and returns that cell as the entry, and discardEntry unlinks it. evict pulls
 * cells from the head and asks the Cache to drop their keys. The chain is the only state, so every
 * entry passed back in must be a cell this strategy created.
 */
package com.torvelio.map.eviction;

import com.torvelio.javax.cache.Cache;
import com.torvelio.javax.cache.CacheEntry;
import com.torvelio.map.Attribute;

/**
 * Evicts the entries in the order they entered the cache, oldest first. The entries are the
 * cells of a {@link Chain}: new entries are appended at its tail and eviction takes them from its
 * head, at most the batch size per call.
 */
public class FIFOEvictionStrategy extends AbstractEvictionStrategy
{
    protected final Chain _chain = new Chain();

    public CacheEntry createEntry(Object key, Object value, long version, int operationType)
    {
        return _chain.insert(key, value, null, version, operationType);
    }

    public CacheEntry createEntry(Object key, Object value, Attribute[] attributes, long version, int operationType)
    {
        return _chain.insert(key, value, attributes, version, operationType);
    }

    public void discardEntry(CacheEntry entry)
    {
        // The cast fails with ClassCastException for an entry not made by createEntry.
        _chain.remove((Chain.CacheEntryCell) entry);
    }

    /**
     * Access does not change the order of a FIFO.
     */
    public void touchEntry(CacheEntry entry)
    {
    }

    /**
     * Evicts the oldest entries from the cache, as many as the batch size (at least one).
     *
     * @return the number of entries evicted
     */
    public int evict(Cache cache)
    {
        // A batch size of zero or less still evicts one entry per call. With batch 10 and only 4
        // cells, the loop stops at the empty chain and returns at most 4.
        int batch = _batchSize > 0 ? _batchSize : 1;
        int evicted = 0;
        while (evicted < batch)
        {
            Chain.CacheEntryCell cell = _chain.removeLRU();
            if (cell == null)
                break;
            // A cell whose key the cache refuses to evict is already off the chain but is not
            // counted, so the loop goes on to the next cell.
            if (cache.evict(cell.getKey()))
                evicted++;
        }
        return evicted;
    }

    public void clear()
    {
        // Only empties the chain; the cache's own entries are left as they are.
        while (_chain.removeLRU() != null)
            ;
    }
}
