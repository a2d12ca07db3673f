package com.torvelio.javax.cache;

/**
 * Cache specific query interface to reduce the chain for implementation
 * specific objects.
 */
public interface CacheQuery {

    /**
     * Retrieve the implementation object for this query. Should be passed to
     * the EvictionStrategy for retrieval from in memory datastore, or to
     * an implementation specific loader for retrieval from back implementation.
     *
     * @return Object implementation specific
     */
    public Object getQuery();

}
