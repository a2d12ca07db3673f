package com.torvelio.javax.cache;

/**
 * CacheListener - callback for objects being selected from or placed in the cache.
 * It is an extension to the original JSR107 (Cache) API in order
 * to allow for detailed interaction with the cache, for example to maintain
 * accurate statistics.
 */
public interface CacheListener {

    /**
     * Triggered upon returning an object from cache.
     */
    public void onLoad(Object obj);

    /**
     * Triggered upon placing an object in cache.
     */
    public void onPut(Object obj);

    /**
     * Triggered upon removing an object from cache.
     */
    public void onRemove(Object obj);

    /**
     * Triggered upon evicting an object from cache.
     */
    public void onEvict(Object obj);

    /**
     * Triggered upon removing all objects from the cache.
     */
    public void onClear();
}
