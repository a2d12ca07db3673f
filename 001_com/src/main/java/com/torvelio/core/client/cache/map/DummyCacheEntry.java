/*
 * Supplies a CacheEntry with no content: every accessor returns zero, false or null, and setValue
 * stores nothing. BaseCacheEntry.equals hands comparison against this type to this class's equals,
 * which is inherited unchanged.
 */
package com.torvelio.core.client.cache.map;

import com.torvelio.javax.cache.CacheEntry;

/**
 * Placeholder {@link CacheEntry} whose accessors all return empty defaults.
 */
public class DummyCacheEntry implements CacheEntry {

    public int getHits() {
        return 0;
    }

    public long getLastAccessTime() {
        return 0;
    }

    public long getLastUpdateTime() {
        return 0;
    }

    public long getCreationTime() {
        return 0;
    }

    public long getExpirationTime() {
        return 0;
    }

    public long getVersion() {
        return 0;
    }

    public boolean isValid() {
        return false;
    }

    public long getCost() {
        return 0;
    }

    public Object getKey() {

        return null;
    }

    public Object getValue() {
        return null;
    }

    /**
     * The argument is discarded, so getValue still returns null afterwards.
     */
    public Object setValue(Object value) {
        return null;
    }
}
