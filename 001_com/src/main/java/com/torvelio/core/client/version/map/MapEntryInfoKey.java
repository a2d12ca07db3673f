package com.torvelio.core.client.version.map;

import com.torvelio.core.client.version.EntryInfoKey;

import java.lang.ref.ReferenceQueue;

/**
 * {@link com.torvelio.core.client.version.EntryInfoKey} for the {@link
 * com.torvelio.core.client.version.map.MapVersionTable}
 */
public class MapEntryInfoKey extends EntryInfoKey {
    /**
     * the secondary key (the map key)
     */
    private final Object secondaryKey;

    /**
     * The hash combines the referent's identity hash with the map key's hash. The key must be
     * non-null, or hashCode() throws.
     */
    public MapEntryInfoKey(Object referent, Object key, ReferenceQueue q) {
        super(referent, q);
        /**  calc the Info hashcode */
        _hashCode ^= key.hashCode();

        this.secondaryKey = key;
    }

    public MapEntryInfoKey(Object referent, Object key) {
        super(referent);
        _hashCode ^= key.hashCode();

        this.secondaryKey = key;
    }

    /**
     * compares both entry and key against the given object
     */
    public boolean equals(Object obj) {
        MapEntryInfoKey mapKey = (MapEntryInfoKey) obj;
        // Matches only when it is the same referent object and an equal map key.
        return super.equals(obj) && secondaryKey.equals(mapKey.secondaryKey);
    }
}
