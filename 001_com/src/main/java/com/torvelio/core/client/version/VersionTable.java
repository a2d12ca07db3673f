/*
 * Identity-keyed table of version objects per entry, guarded by the object's monitor. Every public
 * or protected operation first drains the reference queue, removing entries whose key was enqueued
 * after collection. Then it reads or changes the HashMap.
 */
package com.torvelio.core.client.version;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.HashMap;

/**
 * Keeps a version object per entry object without keeping the entry alive: keys are
 * {@link EntryInfoKey} weak references matched by identity. Keys registered with
 * {@link #_freeEntryQueue} are dropped once their entry was collected.
 */
public class VersionTable {

    /** keys of collected entries are enqueued here and removed on the next access */
    protected final ReferenceQueue _freeEntryQueue = new ReferenceQueue();

    /**
     * A plain HashMap that is safe here only because every access goes through a synchronized
     * method.
     */
    private final HashMap<EntryInfoKey, Object> _table = new HashMap<EntryInfoKey, Object>();

    /**
     * Records the version of the key's entry, replacing an earlier one.
     */
    protected synchronized void setEntryVersion(EntryInfoKey key, Object info) {
        // Expunging first keeps keys of collected entries from piling up between operations.
        expungeFreeEntries();
        _table.put(key, info);
    }

    /**
     * @return the version recorded for the key's entry, or null
     */
    protected synchronized Object getEntryVersion(EntryInfoKey key) {
        expungeFreeEntries();
        return _table.get(key);
    }

    /**
     * Forgets the version of the key's entry.
     */
    protected synchronized Object removeEntryVersion(EntryInfoKey key) {
        // Returns the removed version, or null when the key had none.
        expungeFreeEntries();
        return _table.remove(key);
    }

    /** @return the number of entries with a recorded version */
    public synchronized int size() {
        // The count leaves out entries whose keys were already enqueued. A collected entry whose
        // key is not yet enqueued is still counted.
        expungeFreeEntries();
        return _table.size();
    }

    public synchronized void clear() {
        expungeFreeEntries();
        _table.clear();
    }

    /**
     * Runs only under the caller's lock. remove(ref) finds a mapping only when the enqueued
     * reference is the key object itself.
     */
    private void expungeFreeEntries() {
        Reference ref;
        while ((ref = _freeEntryQueue.poll()) != null)
            _table.remove(ref);
    }
}
