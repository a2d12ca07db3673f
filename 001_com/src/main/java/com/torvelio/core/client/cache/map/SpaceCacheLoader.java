package com.torvelio.core.client.cache.map;

import com.torvelio.core.IJSpace;
import com.torvelio.javax.cache.CacheLoader;

import java.util.Collection;
import java.util.Map;

/**
 * Implementation of the {@link com.torvelio.javax.cache.CacheLoader} interface
 * as the external data store for cache's objects.
 * 
 */
public class SpaceCacheLoader implements CacheLoader {

    private IJSpace space; 

    /**
     * Stores the given space as passed, with no null check.
     */
    public SpaceCacheLoader(IJSpace space) {
        this.space = space;
        
    }

    public Object load(Object key) {
        // TODO Implement SpaceCacheLoader.load()
        return null;
    }

    public Map loadAll(Collection keys) {
        // TODO Implement SpaceCacheLoader.loadAll()
        return null;
    }

}
