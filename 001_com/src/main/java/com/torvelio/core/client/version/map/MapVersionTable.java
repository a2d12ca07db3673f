package com.torvelio.core.client.version.map;

import com.torvelio.core.client.version.VersionTable;

/**
 * an helper override of the {@link  com.torvelio.core.client.version.VersionTable}
 */
public class MapVersionTable
        extends VersionTable {

    /**
     * adds entry version using the given entry and key. this key us used as a secondary for the map
     *
     * @param entry the object to hold as a value
     * @param key   second key
     * @param info  version
     */
    public void setEntryVersion(Object entry, Object key, int info) {
        // The key is registered with _freeEntryQueue, so it is enqueued once the entry is
        // collected.
        setEntryVersion(new MapEntryInfoKey(entry, key, _freeEntryQueue), Integer.valueOf(info));
    }

    /**
     * @param entry Entry
     * @param key   String
     * @return int entry version
     */
    public int getEntryVersion(Object entry, Object key) {
        // The lookup key has no queue because it is discarded after the lookup. Returns 0 when no
        // version is recorded.
        Integer ver = (Integer) getEntryVersion(new MapEntryInfoKey(entry, key));

        if (ver == null)
            return 0;

        return ver.intValue();
    }

}
