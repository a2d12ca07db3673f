package com.torvelio.javax.cache;

import java.util.Map;

/**
 * A factory to return a Cache object.
 */
public interface CacheFactory {

    /**
     * Create a Cache object with the properties supplied.
     * @param map of properties
     * @return Cache object
     */
    public Cache createCache(Map map) throws CacheException;
}
