package com.torvelio.javax.cache;

/**
  * Factory for CacheIterator.
  */
public interface CacheIteratorFactory {

    /**
     * Get a CacheIterator for the objects matching the query.
     * This query will be that which was passed through to the
     * EvictionStrategy for resolution against the in memory cache.
     * The CacheIterator should iterate all objects in memory and all
     * probable matches from the database.
     * @param query used by the EvictionStrategy
     */
    public CacheIterator iterator(CacheQuery query);

}
