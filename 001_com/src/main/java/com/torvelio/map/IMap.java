package com.torvelio.map;

import com.torvelio.core.IJSpace;

import java.util.Map;

/**
 * A {@link java.util.Map} kept in a space as {@link Envelope} entries, one per key. Besides the
 * Map methods it offers timed forms of get, put and remove, the space holding the map and
 * optimistic locking of the values.
 * <p>
 * Implemented by {@link GSMapImpl} (map straight over the space) and
 * {@link com.torvelio.core.client.cache.map.MapCache} (map with a local cache in front of it);
 * {@link CacheFinder} returns one of them.
 */
public interface IMap extends Map {

    /**
     * @return the space that holds the map's entries
     */
    IJSpace getMasterSpace();

    /**
     * Turns optimistic locking on or off: when on, a put of a value read from the map fails if
     * another client updated the key in between.
     */
    void setVersioned(boolean versioned);

    /**
     * @param timeout how long to wait for the key to appear, in milliseconds
     * @return the key's value, or null when the key is not there after the timeout
     */
    Object get(Object key, long timeout);

    /**
     * @param timeToLive how long the key stays in the map, in milliseconds
     * @return the key's previous value, or null
     */
    Object put(Object key, Object value, long timeToLive);

    /**
     * @param timeout how long to wait for the key to appear, in milliseconds
     * @return the removed value, or null when the key is not there after the timeout
     */
    Object remove(Object key, long timeout);

    /**
     * @param clearMaster also remove the map's entries from the master space; otherwise only the
     *                    entries held locally are dropped
     */
    void clear(boolean clearMaster);
}
