/*
 * Base eviction strategy holding a batch size that setBatchSize stores unchecked.
 */
package com.torvelio.map.eviction;

import com.torvelio.javax.cache.EvictionStrategy;

public abstract class AbstractEvictionStrategy
    implements EvictionStrategy
{
    public int _batchSize;

    public void setBatchSize(int size)
    {
        _batchSize = size;
    }
}
