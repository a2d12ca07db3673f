/*
 * A map whose state lives entirely in a space: every operation becomes a read, update-or-write,
 * take, count or clear of Envelope entries. Each key maps to a UID derived from it, so a key has
 * at most one entry. The version table is the only local state; reads and puts fill it, and clear
 * or turning versioning off empties it.
 */
package com.torvelio.map;

import com.torvelio.core.IJSpace;
import com.torvelio.core.client.ClientUIDHandler;
import com.torvelio.core.client.EntryNotInSpaceException;
import com.torvelio.core.client.ExternalEntry;
import com.torvelio.core.client.UpdateModifiers;
import com.torvelio.core.client.version.map.MapVersionTable;
import com.torvelio.javax.cache.CacheException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.jini.core.lease.Lease;
import net.jini.core.transaction.Transaction;
import net.jini.space.JavaSpace;

/**
 * A map straight over a space: each key is one {@link Envelope} entry (key, value) whose UID is
 * made from the key, so get, put and remove read, update-or-write and take that one entry.
 * Operations run under the map's transaction when one was given.
 * <p>
 * When versioned, the version of each value read from the map is kept (see
 * {@link MapVersionTable}) and sent with the next put of that value, so the space refuses the put
 * if the key was updated in between.
 */
public class GSMapImpl implements IMap {

    private final IJSpace _space;
    private final Transaction _txn;
    private final int _compression;
    /**
     * Volatile because setVersioned may run on a different thread from the reads and puts that
     * check it.
     */
    private volatile boolean _versioned;
    private final MapVersionTable _versionTable = new MapVersionTable();

    public GSMapImpl(IJSpace space) {
        this(space, null, 0);
    }

    /**
     * @param compression compression level of the values in the space
     */
    public GSMapImpl(IJSpace space, int compression) {
        this(space, null, compression);
    }

    /**
     * @param txn the transaction every operation of the map runs under
     */
    public GSMapImpl(IJSpace space, Transaction txn) {
        this(space, txn, 0);
    }

    private GSMapImpl(IJSpace space, Transaction txn, int compression) {
        _space = space;
        _txn = txn;
        _compression = compression;
        _versioned = space.isOptimisticLockingEnabled();
    }

    public IJSpace getMasterSpace() {
        return _space;
    }

    public int getCompression() {
        return _compression;
    }

    public void setVersioned(boolean versioned) {
        _versioned = versioned;
        // The space proxy is switched as well, and turning versioning off drops the remembered
        // versions so none is sent with a later put.
        _space.setOptimisticLocking(versioned);
        if (!versioned)
            _versionTable.clear();
    }

    /** The UID of the envelope of a key. */
    private static String uidOf(Object key) {
        // The same key always gives the same UID, which lets get, put and remove address its one
        // entry directly.
        return ClientUIDHandler.createUIDFromName(key, Envelope.ENVELOPE_CLASS_NAME);
    }

    private static RuntimeException failure(String what, Object key, Exception e) {
        // Unchecked exceptions pass through unchanged; checked ones are wrapped in a
        // CacheException naming the operation and the key.
        if (e instanceof RuntimeException)
            return (RuntimeException) e;
        return new CacheException("Failed to " + what + " key " + key + " in the space", e);
    }

    /** Returns the envelope's value, keeping its version when versioned. */
    private Object valueOf(Object key, Object entry) {
        // A read that finds nothing gives null here, as does any result that is not an
        // ExternalEntry.
        if (!(entry instanceof ExternalEntry))
            return null;
        ExternalEntry envelope = (ExternalEntry) entry;
        Object value = Envelope.getValue(envelope);
        if (_versioned && value != null)
            _versionTable.setEntryVersion(value, key, envelope.m_VersionID);
        return value;
    }

    public Object get(Object key) {
        return get(key, JavaSpace.NO_WAIT);
    }

    public Object get(Object key, long timeout) {
        try {
            // The template holds the UID and key, and timeout is how long the read may wait;
            // get(key) passes NO_WAIT.
            return valueOf(key, _space.read(new Envelope(uidOf(key), key), _txn, timeout));
        } catch (Exception e) {
            throw failure("read", key, e);
        }
    }

    public Object put(Object key, Object value) {
        return put(key, value, Lease.FOREVER);
    }

    public Object put(Object key, Object value, long timeToLive) {
        Envelope envelope = new Envelope(key, value);
        // Setting the UID makes the update target the key's existing entry, and UPDATE_OR_WRITE
        // writes a new one when there is none.
        envelope.m_UID = uidOf(key);
        if (_versioned && value != null)
            envelope.m_VersionID = _versionTable.getEntryVersion(value, key);
        Object previous;
        try {
            previous = _space.update(envelope, _txn, timeToLive, JavaSpace.NO_WAIT, UpdateModifiers.UPDATE_OR_WRITE);
        } catch (Exception e) {
            throw failure("put", key, e);
        }
        // Records the envelope's m_VersionID as it stands after the update, ready for the next put
        // of this value.
        if (_versioned && value != null)
            _versionTable.setEntryVersion(value, key, envelope.m_VersionID);
        // Any update result that is not an ExternalEntry gives null as the previous value.
        return previous instanceof ExternalEntry ? Envelope.getValue((ExternalEntry) previous) : null;
    }

    public Object remove(Object key) {
        return remove(key, JavaSpace.NO_WAIT);
    }

    public Object remove(Object key, long timeout) {
        try {
            Object previous = _space.take(new Envelope(uidOf(key), key), _txn, timeout);
            // The take both removes the entry and supplies the old value; the value's recorded
            // version stays in the table.
            return previous instanceof ExternalEntry ? Envelope.getValue((ExternalEntry) previous) : null;
        } catch (Exception e) {
            throw failure("remove", key, e);
        }
    }

    public void putAll(Map map) {
        // Each pair is its own put, so an exception stops the loop with the earlier pairs already
        // written.
        for (Iterator it = map.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry) it.next();
            put(e.getKey(), e.getValue());
        }
    }

    public boolean containsKey(Object key) {
        try {
            return _space.readIfExists(new Envelope(uidOf(key), key), _txn, JavaSpace.NO_WAIT) != null;
        } catch (EntryNotInSpaceException e) {
            return false;
        } catch (Exception e) {
            throw failure("read", key, e);
        }
    }

    public boolean containsValue(Object value) {
        // Goes through values(), which reads every envelope and records versions along the way.
        for (Object v : values())
            if (value == null ? v == null : value.equals(v))
                return true;
        return false;
    }

    /** @return the number of keys in the space */
    public int size() {
        try {
            // An Envelope with no fields set serves as a template for every envelope, so the count
            // covers all keys.
            return _space.count(new Envelope(), _txn);
        } catch (Exception e) {
            throw failure("count", "*", e);
        }
    }

    public boolean isEmpty() {
        return size() == 0;
    }

    /** Removes all the map's entries from the space. */
    public void clear() {
        try {
            _space.clear(new Envelope(), _txn);
        } catch (Exception e) {
            throw failure("clear", "*", e);
        }
        // Once the space is cleared, no recorded version can match an entry, so the table is
        // emptied too.
        _versionTable.clear();
    }

    /** The map holds nothing locally, so this always clears the space. */
    public void clear(boolean clearMaster) {
        clear();
    }

    /** @return all the envelopes of the map in the space */
    private ExternalEntry[] readAll() {
        try {
            // Integer.MAX_VALUE lifts the count limit so every envelope comes back in one call; a
            // null result is treated as none.
            Object[] all = _space.readMultiple((Object) new Envelope(), _txn, Integer.MAX_VALUE);
            if (all == null)
                return new ExternalEntry[0];
            ExternalEntry[] envelopes = new ExternalEntry[all.length];
            for (int i = 0; i < all.length; i++)
                envelopes[i] = (ExternalEntry) all[i];
            return envelopes;
        } catch (Exception e) {
            throw failure("read", "*", e);
        }
    }

    /** @return a copy of the keys in the space */
    public Set keySet() {
        HashSet<Object> keys = new HashSet<Object>();
        for (ExternalEntry envelope : readAll())
            keys.add(Envelope.getKey(envelope));
        return keys;
    }

    /** @return a copy of the values in the space */
    public Collection values() {
        ArrayList<Object> values = new ArrayList<Object>();
        for (ExternalEntry envelope : readAll())
            values.add(valueOf(Envelope.getKey(envelope), envelope));
        return values;
    }

    /** @return a copy of the key-value pairs in the space */
    public Set entrySet() {
        HashMap<Object, Object> map = new HashMap<Object, Object>();
        // Each key has one entry, so the HashMap loses nothing; the returned set belongs to that
        // copy, and changing it does not touch the space.
        for (ExternalEntry envelope : readAll())
            map.put(Envelope.getKey(envelope), valueOf(Envelope.getKey(envelope), envelope));
        return map.entrySet();
    }

    public String toString() {
        return "GSMapImpl[" + _space.getName() + "]";
    }
}
