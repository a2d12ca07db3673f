package com.torvelio.core.client.version.space;

import com.torvelio.core.client.EntryInfo;
import com.torvelio.core.client.version.EntryInfoKey;
import com.torvelio.core.client.version.VersionTable;

import net.jini.core.entry.Entry;

/**
 * Version table component that is used by the Space. adds the correct internal type/extends/interfaces for the version
 * table implementation
 */
public class SpaceVersionTable extends VersionTable

{

    /**
     * adds entry version from the server
     *
     * @param entry     Entry
     * @param entryInfo EntryInfo
     */
    public void setEntryVersion(Entry entry, EntryInfo entryInfo) {
        // Registered with _freeEntryQueue so the key is enqueued after the entry is collected.
        // Entries are matched by identity, not equals().
        setEntryVersion(new EntryInfoKey(entry, _freeEntryQueue), entryInfo);
    }

    /**
     * @param proxy Entry
     * @return EntryInfo
     */
    public EntryInfo getEntryVersion(Entry proxy) {
        // A temporary lookup key without a queue. Returns null when no version is recorded.
        return (EntryInfo) getEntryVersion(new EntryInfoKey(proxy));
    }

}
