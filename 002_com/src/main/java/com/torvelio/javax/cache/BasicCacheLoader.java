package com.torvelio.javax.cache;

import com.mileren.datasource.DataIterator;
import com.mileren.datasource.DataSourceException;

import java.util.Map;

/**
 * Basic cache loader interface.
 * 
 * This provides the ability to get all the cache entries and not only the 
 * entries that were loaded to memory.
 */
public interface BasicCacheLoader<K, V> extends CacheLoader {
    /**
     * @return An iterator of all the keys and values from the database.
     */
    DataIterator<Map.Entry<K,V>> entries() throws DataSourceException;
}
