package com.torvelio.core.client.cache.map;

import com.torvelio.javax.cache.CacheEntry;
import com.torvelio.map.Attribute;

/**
 * A CacheEntry is an object type that contains a single Cache entry. The
 * <code>BaseCacheEntry</code> implement the <code>Entry</code> part of the
 * <code>Map</code> API: getKey, getValue and setValue. <p/> The
 * <code>BaseCacheEntry</code> also holds attributes used for attribute based
 * invalidation.
 */
public class BaseCacheEntry
        implements CacheEntry {

    /**
     * Equality and hashing rely on key, so it must not be null.
     */
    private Object key;
    private Object value;
    private int version;
    private Attribute[] attributes;

    public BaseCacheEntry(Object key, Object value, Attribute[] attributes,
                          long version, int lastChangeAction) {

        this.value = value;
        this.version = (int) version;
        this.key = key;
        this.attributes = attributes;
    }

    public BaseCacheEntry(Object key, Object value, long version, int lastChangeAction) {
        this(key, value, (Attribute[]) null, version, lastChangeAction);
    }


    /**
     * The version is stored as an int and widened to long here.
     */
    public long getVersion() {
        return version;
    }


    public Object getValue() {
        return value;
    }


    public Object getKey() {
        return key;
    }


    /**
     * Returns the replaced value, as the Map.Entry contract requires.
     */
    public Object setValue(Object newValue) {
        final Object previousValue = value;

        this.value = newValue;
        return previousValue;
    }

    /**
     * Hashes only the key, so entries equal by key and value always share a hash.
     */
    public int hashCode() {
        return key.hashCode();
    }


    /**
     * @return attributes used for attribute base invalidation
     */
    public Attribute[] getAttributes() {

        return attributes;
    }

    public boolean equals(Object obj) {

        // DummyCacheEntry keeps Object's identity equals, so this is false for any other instance.
        if (obj instanceof DummyCacheEntry) {
            return obj.equals(this);
        } else if (obj == this)
            return true;

        if (!(obj instanceof CacheEntry))
            return false;
        CacheEntry other = (CacheEntry) obj;
        return this.key.equals(other.getKey())
                && (this.value == null ? other.getValue() == null : this.value.equals(other.getValue()));
    }

}
