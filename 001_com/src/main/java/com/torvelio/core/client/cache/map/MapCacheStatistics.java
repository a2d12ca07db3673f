/*
 * Counts cache hits, misses and stored objects with atomic counters, so callers on different
 * threads can increment and read them without locking.
 */
package com.torvelio.core.client.cache.map;

import com.torvelio.javax.cache.CacheStatistics;

import edu.emory.mathcs.backport.java.util.concurrent.atomic.AtomicInteger;

/**
 *  A classe is used to collect statistics on caches.
 * 
 */
public class MapCacheStatistics implements CacheStatistics {

    private AtomicInteger hits = new AtomicInteger();
    private AtomicInteger misses = new AtomicInteger();
    /**
     * Unlike hits and misses, it starts from a caller-given value and can go down as well as up.
     */
    private AtomicInteger objectCount;

    

    public MapCacheStatistics() {
        this(0);
    }
    
    public MapCacheStatistics(int count) {
        this.objectCount = new AtomicInteger(count);
    }

    public void incMisses() {
        this.misses.incrementAndGet();
    }

    public void incHits() {
        this.hits.incrementAndGet();
    }

    public void incObjectCount() {
        this.objectCount.incrementAndGet();
    }


    public void decObjectCount() {
        this.objectCount.decrementAndGet();
    }


    /**
     * Only hits and misses go back to zero; the object count keeps its value, because it tracks
     * stored objects rather than lookups.
     */
    public void clearStatistics() {
        this.hits.set(0);
        this.misses.set(0);
    }

    public int getCacheHits() {
        return this.hits.intValue();
    }

    public int getCacheMisses() {
        return this.misses.intValue();
    }

    public int getObjectCount() {
        return this.objectCount.intValue();
    }
    
    public int getStatisticsAccuracy() {
        return 1;
    }

}
