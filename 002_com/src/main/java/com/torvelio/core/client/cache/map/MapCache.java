/*
 * Keeps a map in a master space as one envelope per key, addressed by a UID derived from the key,
 * with a size-limited local copy in front of it. Reads try the local map and fall back to a master
 * read that is then cached; put and remove change the master and the local copy together, stamping
 * each written envelope with this cache's ID. A notify registration on the master, kept alive by a
 * lease renewal manager, feeds notify(), which drops or refreshes local entries changed by other
 * caches. The eviction strategy creates and discards every local entry and picks what to drop once
 * the limit is passed.
 */
package com.torvelio.core.client.cache.map;

import com.torvelio.core.IJSpace;
import com.torvelio.core.client.ClientUIDHandler;
import com.torvelio.core.client.EntryArrivedRemoteEvent;
import com.torvelio.core.client.ExternalEntry;
import com.torvelio.core.client.IDirectSpaceProxy;
import com.torvelio.core.client.NotifyDelegator;
import com.torvelio.core.client.UpdateModifiers;
import com.torvelio.javax.cache.Cache;
import com.torvelio.javax.cache.CacheEntry;
import com.torvelio.javax.cache.CacheException;
import com.torvelio.javax.cache.CacheListener;
import com.torvelio.javax.cache.EvictionStrategy;
import com.torvelio.map.Envelope;
import com.torvelio.map.IMap;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.lease.Lease;
import net.jini.lease.LeaseRenewalManager;

/**
 * A map kept in a master space as {@link Envelope} entries (key, value, id of the writing cache),
 * with a local cache of the entries in front of it. Reads are served from the local cache and
 * load from the master on a miss; writes and removes go to the master first. Changes made by
 * other caches arrive as notifications on the master's envelopes and drop (update mode pull) or
 * refresh (update mode push) the local entry. The local cache holds at most the size limit; the
 * eviction strategy chooses what to drop.
 */
public class MapCache implements Cache, IMap, RemoteEventListener {

    /** update mode: changes of other caches drop the local entry */
    public static final int UPDATE_MODE_PULL = 1;
    /** update mode: changes of other caches refresh the local entry */
    public static final int UPDATE_MODE_PUSH = 2;

    /** notify types: write, update, take, lease expiration */
    private static final int NOTIFY_WRITE = 1, NOTIFY_UPDATE = 2, NOTIFY_TAKE = 4, NOTIFY_LEASE_EXPIRATION = 8;
    /** update modifier UPDATE_OR_WRITE */
    private static final int UPDATE_OR_WRITE = UpdateModifiers.UPDATE_OR_WRITE;
    /** lease of the notify registration on the master, renewed while the cache lives */
    private static final long NOTIFY_LEASE = 60000;
    /** operation type handed to the eviction strategy for entries created by put / by load */
    private static final int OPERATION_PUT = 1, OPERATION_LOAD = 2;

    private static final Logger _logger = Logger.getLogger("com.mileren.map");

    private final IJSpace _masterSpace;
    /**
     * Volatile because setVersioned can change it while other threads read it through isVersioned.
     */
    private volatile boolean _versioned;
    /**
     * Always PULL or PUSH; the constructor maps any other value to PULL.
     */
    private final int _updateMode;
    private final EvictionStrategy _evictionStrategy;
    private final boolean _putFirst;
    /**
     * Integer.MAX_VALUE when no positive limit was given, which in practice turns eviction off.
     */
    private final int _sizeLimit;
    private final int _compression;
    private final String _url;
    /**
     * Written into every envelope this cache puts, so notify() can tell its own changes from those
     * of other caches.
     */
    private final String _cacheID;

    /** key to local entry; guarded by itself */
    private final Map<Object, CacheEntry> _localCache = new HashMap<Object, CacheEntry>();
    /**
     * Counts hits, misses and local entries; the entry count changes only in putLocal and
     * removeLocal.
     */
    private final MapCacheStatistics _statistics = new MapCacheStatistics();
    /**
     * A synchronized list, but iterating it still needs its lock, as the fire methods take it.
     */
    private final List<CacheListener> _listeners = Collections.synchronizedList(new ArrayList<CacheListener>());

    private NotifyDelegator _delegator;
    private LeaseRenewalManager _leaseRenewalManager;

    /**
     * @param masterSpace      the space holding the map
     * @param versioned        check versions on update (optimistic locking)
     * @param updateMode       {@link #UPDATE_MODE_PULL} or {@link #UPDATE_MODE_PUSH}
     * @param evictionStrategy creates the local entries and chooses what to evict
     * @param multicastNotify  receive the master's notifications by multicast (not used by this cache: unicast)
     * @param putFirst         put a new value into the local cache before writing it to the master
     * @param sizeLimit        the most entries the local cache holds
     * @param compression      compression level of the values in the master
     * @param url              the master space's URL
     */
    public MapCache(IJSpace masterSpace, boolean versioned, int updateMode, EvictionStrategy evictionStrategy,
                    boolean multicastNotify, boolean putFirst, int sizeLimit, int compression, String url)
            throws RemoteException {
        _masterSpace = masterSpace;
        _versioned = versioned;
        // Optimistic locking is turned on in the master proxy only for versioned caches;
        // setVersioned can switch it later.
        if (versioned)
            _masterSpace.setOptimisticLocking(true);
        _updateMode = updateMode == UPDATE_MODE_PUSH ? UPDATE_MODE_PUSH : UPDATE_MODE_PULL;
        _evictionStrategy = evictionStrategy;
        _putFirst = putFirst;
        // For example, a limit of 0 or -5 means no limit.
        _sizeLimit = sizeLimit <= 0 ? Integer.MAX_VALUE : sizeLimit;
        _compression = compression;
        _url = url;
        // With a direct proxy the ID joins the space's referent UUID and this object's identity
        // hash; otherwise it is the identity hash alone.
        _cacheID = masterSpace instanceof IDirectSpaceProxy
                ? ((IDirectSpaceProxy) masterSpace).getReferentUuid() + "@" + System.identityHashCode(this)
                : String.valueOf(System.identityHashCode(this));
        // The multicast option is only logged; notifications always arrive by unicast.
        if (multicastNotify && _logger.isLoggable(Level.FINE))
            _logger.fine("MapCache " + _cacheID + ": multicast notify requested, using unicast notify");
        try {
            // Registers this cache as listener for writes, updates, takes and lease expirations
            // matching an empty Envelope template, with a lease of NOTIFY_LEASE ms.
            _delegator = new NotifyDelegator(masterSpace, (Object) new Envelope(), null, this, NOTIFY_LEASE, null,
                    true, NOTIFY_WRITE | NOTIFY_UPDATE | NOTIFY_TAKE | NOTIFY_LEASE_EXPIRATION);
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            // Checked exceptions other than RemoteException are wrapped, so the constructor
            // declares only RemoteException.
            throw new RemoteException("Failed to register the map cache with the master space", e);
        }
        _leaseRenewalManager = new LeaseRenewalManager();
        // Renews the registration lease in NOTIFY_LEASE steps with no end time, until close()
        // clears the renewal manager.
        _leaseRenewalManager.renewUntil(_delegator.getEventRegistration().getLease(), Lease.FOREVER, NOTIFY_LEASE, null);
    }

    /** @return the space holding the map */
    public IJSpace getMasterSpace() {
        return _masterSpace;
    }

    public void setVersioned(boolean versioned) {
        _versioned = versioned;
        _masterSpace.setOptimisticLocking(versioned);
    }

    public boolean isVersioned() {
        return _versioned;
    }

    public String getCacheID() {
        return _cacheID;
    }

    public String getURL() {
        return _url;
    }

    public int getCompression() {
        return _compression;
    }

    public MapCacheStatistics getCacheStatistics() {
        return _statistics;
    }

    /** The UID of the master envelope of a key. */
    private static String uidOf(Object key) {
        // Every cache derives the same UID for a key, so reads, takes and updates of one key all
        // address one envelope.
        return ClientUIDHandler.createUIDFromName(key, Envelope.ENVELOPE_CLASS_NAME);
    }

    private ExternalEntry readMaster(Object key) throws CacheException {
        return readMaster(key, 0);
    }

    private ExternalEntry readMaster(Object key, long timeout) throws CacheException {
        try {
            return (ExternalEntry) _masterSpace.read(new Envelope(uidOf(key), key), null, timeout);
        } catch (Exception e) {
            // CacheException is unchecked (the public methods call this without declaring it), so
            // master failures reach callers as runtime exceptions.
            throw new CacheException("Failed to read key " + key + " from the master space", e);
        }
    }

    /** Puts a local entry, evicting when the local cache is over its limit. */
    private void putLocal(Object key, Object value, long version, int operationType) {
        // The entry is created outside the lock; only the map change is locked, and the strategy
        // and statistics calls follow after it is released.
        CacheEntry entry = _evictionStrategy.createEntry(key, value, version, operationType);
        CacheEntry previous;
        synchronized (_localCache) {
            previous = _localCache.put(key, entry);
        }
        // Replacing a key discards the old entry without changing the count; only a new key
        // increments it.
        if (previous != null)
            _evictionStrategy.discardEntry(previous);
        else
            _statistics.incObjectCount();
        // Eviction runs only when a new key pushes the size past the limit: with a limit of 100,
        // the 101st distinct key makes the size 101 and calls evict(this).
        if (size() > _sizeLimit)
            _evictionStrategy.evict(this);
    }

    private CacheEntry removeLocal(Object key) {
        CacheEntry previous;
        synchronized (_localCache) {
            previous = _localCache.remove(key);
        }
        // The count drops only when an entry was really removed, so removing an absent key changes
        // nothing.
        if (previous != null) {
            _evictionStrategy.discardEntry(previous);
            _statistics.decObjectCount();
        }
        return previous;
    }

    public Object get(Object key) {
        return get(key, 0);
    }

    /** As {@link #get(Object)}, waiting up to timeout ms for the key in the master on a miss. */
    public Object get(Object key, long timeout) {
        CacheEntry entry;
        synchronized (_localCache) {
            entry = _localCache.get(key);
        }
        // A hit touches the entry, so the strategy sees it as recently used.
        if (entry != null) {
            _statistics.incHits();
            _evictionStrategy.touchEntry(entry);
            return entry.getValue();
        }
        _statistics.incMisses();
        ExternalEntry envelope = readMaster(key, timeout);
        // An absent key is not cached, so each later get for it asks the master again.
        if (envelope == null)
            return null;
        // The loaded value is cached with the master's version and marked as a load.
        putLocal(key, Envelope.getValue(envelope), envelope.m_VersionID, OPERATION_LOAD);
        fireLoad(key);
        return Envelope.getValue(envelope);
    }

    public Object put(Object key, Object value) {
        return put(key, value, Lease.FOREVER);
    }

    /** As {@link #put(Object, Object)}, the key staying in the master for timeToLive ms. */
    public Object put(Object key, Object value, long timeToLive) {
        // With putFirst the new value is visible locally before the master call, with version 0
        // until the master's version replaces it below.
        if (_putFirst)
            putLocal(key, value, 0, OPERATION_PUT);
        Envelope envelope = new Envelope(key, value, _cacheID);
        // Setting the derived UID makes the update land on the key's existing envelope, or write
        // one under that UID (UPDATE_OR_WRITE).
        envelope.m_UID = uidOf(key);
        Object previous;
        try {
            previous = _masterSpace.update(envelope, null, timeToLive, 0, UPDATE_OR_WRITE);
        } catch (Exception e) {
            // On failure the key's local entry is dropped entirely, so the next get reloads it
            // from the master.
            if (_putFirst)
                removeLocal(key);
            throw new CacheException("Failed to put key " + key + " into the master space", e);
        }
        // Whatever m_VersionID the envelope holds after the update is stored with the local entry;
        // the own-ID stamp makes the resulting notification a no-op here.
        putLocal(key, value, envelope.m_VersionID, OPERATION_PUT);
        firePut(key);
        // The previous value is returned only when the master returned an ExternalEntry; otherwise
        // null.
        return previous instanceof ExternalEntry ? Envelope.getValue((ExternalEntry) previous) : null;
    }

    public Object remove(Object key) {
        return remove(key, 0);
    }

    /** As {@link #remove(Object)}, waiting up to timeout ms for the key in the master. */
    public Object remove(Object key, long timeout) {
        // The local entry goes first, so it is gone even when the take fails or finds nothing.
        removeLocal(key);
        Object previous;
        try {
            previous = _masterSpace.take(new Envelope(uidOf(key), key), null, timeout);
        } catch (Exception e) {
            throw new CacheException("Failed to remove key " + key + " from the master space", e);
        }
        // Listeners hear of the remove even when the master held no entry for the key.
        fireRemove(key);
        return previous instanceof ExternalEntry ? Envelope.getValue((ExternalEntry) previous) : null;
    }

    public void putAll(Map map) {
        // Each pair is a separate master call; if one fails, the pairs before it stay written.
        for (Iterator it = map.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry e = (Map.Entry) it.next();
            put(e.getKey(), e.getValue());
        }
    }

    public boolean containsKey(Object key) {
        synchronized (_localCache) {
            // A local hit answers without a master call; a master hit is not cached.
            if (_localCache.containsKey(key))
                return true;
        }
        return readMaster(key) != null;
    }

    public boolean containsValue(Object value) {
        for (Object v : values())
            if (value == null ? v == null : value.equals(v))
                return true;
        return false;
    }

    /** @return the number of entries in the local cache */
    public int size() {
        // Counts local entries only; the master may hold more.
        synchronized (_localCache) {
            return _localCache.size();
        }
    }

    public boolean isEmpty() {
        return size() == 0;
    }

    /** Empties the local cache and removes the map's entries from the master space. */
    public void clear() {
        synchronized (_localCache) {
            _localCache.clear();
        }
        _evictionStrategy.clear();
        try {
            // Removes the master envelopes matching an empty Envelope template; if this fails, the
            // local cache is already empty.
            _masterSpace.clear((Object) new Envelope(), null);
        } catch (Exception e) {
            throw new CacheException("Failed to clear the master space", e);
        }
        // Listeners hear onClear only after the master clear has succeeded.
        synchronized (_listeners) {
            for (CacheListener l : _listeners)
                l.onClear();
        }
    }

    /**
     * @param clearMaster also remove the map's entries from the master space (as {@link #clear()});
     *                    otherwise only the local cache is emptied
     */
    public void clear(boolean clearMaster) {
        if (clearMaster) {
            clear();
            return;
        }
        synchronized (_localCache) {
            _localCache.clear();
        }
        _evictionStrategy.clear();
    }

    /** @return the keys of the local cache */
    public Set keySet() {
        synchronized (_localCache) {
            // A copy, so later cache changes do not show in it.
            return new HashSet<Object>(_localCache.keySet());
        }
    }

    /** @return the values of the local cache */
    public Collection values() {
        ArrayList<Object> values = new ArrayList<Object>();
        synchronized (_localCache) {
            for (CacheEntry e : _localCache.values())
                values.add(e.getValue());
        }
        return values;
    }

    /** @return the entries of the local cache */
    public Set entrySet() {
        synchronized (_localCache) {
            // A new set holding the CacheEntry objects themselves, not key-value pairs.
            return new HashSet<Object>(_localCache.values());
        }
    }

    public Map getAll(Collection keys) {
        HashMap<Object, Object> result = new HashMap<Object, Object>();
        for (Object key : keys) {
            Object value = get(key);
            // Keys whose value is null or absent are left out; every local miss may cost a master
            // read.
            if (value != null)
                result.put(key, value);
        }
        return result;
    }

    /** Loads the key's entry from the master space into the local cache. */
    public void load(Object key) {
        ExternalEntry envelope = readMaster(key);
        // An absent key leaves any local entry untouched.
        if (envelope != null) {
            putLocal(key, Envelope.getValue(envelope), envelope.m_VersionID, OPERATION_LOAD);
            fireLoad(key);
        }
    }

    public void loadAll(Collection keys) {
        for (Object key : keys)
            load(key);
    }

    public CacheEntry getCacheEntry(Object key) {
        synchronized (_localCache) {
            return _localCache.get(key);
        }
    }

    /** Drops the key's local entry; the master keeps it. */
    public boolean evict(Object key) {
        // Only the local entry goes; listeners are told only when one existed.
        if (removeLocal(key) == null)
            return false;
        synchronized (_listeners) {
            for (CacheListener l : _listeners)
                l.onEvict(key);
        }
        return true;
    }

    /** @return the key's local value without loading it */
    public Object peek(Object key) {
        // Unlike get, records no hit or miss and does not touch the entry.
        CacheEntry entry = getCacheEntry(key);
        return entry == null ? null : entry.getValue();
    }

    public void addListener(CacheListener cacheListener) {
        _listeners.add(cacheListener);
    }

    public void removeListener(CacheListener cacheListener) {
        _listeners.remove(cacheListener);
    }

    private void fireLoad(Object key) {
        synchronized (_listeners) {
            for (CacheListener l : _listeners)
                l.onLoad(key);
        }
    }

    private void firePut(Object key) {
        synchronized (_listeners) {
            for (CacheListener l : _listeners)
                l.onPut(key);
        }
    }

    private void fireRemove(Object key) {
        synchronized (_listeners) {
            for (CacheListener l : _listeners)
                l.onRemove(key);
        }
    }

    /**
     * A change of an envelope in the master space: changes of other caches drop (pull) or refresh
     * (push) the local entry; takes and expirations drop it.
     */
    public void notify(RemoteEvent remoteEvent) {
        try {
            EntryArrivedRemoteEvent event = (EntryArrivedRemoteEvent) remoteEvent;
            ExternalEntry entry = event.getExternalEntry();
            Object key = Envelope.getKey(entry);
            int type = event.getNotifyType();
            // Takes and lease expirations drop the local entry, whichever cache caused them.
            if (type == NOTIFY_TAKE || type == NOTIFY_LEASE_EXPIRATION) {
                removeLocal(key);
                return;
            }
            // Writes and updates made by this cache are skipped, as put already holds the value
            // locally.
            if (_cacheID.equals(Envelope.getCacheID(entry)))
                return;
            boolean cached;
            synchronized (_localCache) {
                cached = _localCache.containsKey(key);
            }
            // Push refreshes only keys already cached, so notifications never add keys; in pull
            // mode, and for keys not cached, the entry is removed, which is a no-op when absent.
            if (_updateMode == UPDATE_MODE_PUSH && cached)
                putLocal(key, Envelope.getValue(entry), entry.m_VersionID, OPERATION_LOAD);
            else
                removeLocal(key);
        } catch (Exception e) {
            // Failures, including an event that is not an EntryArrivedRemoteEvent, are logged at
            // FINE and not thrown back to the sender.
            if (_logger.isLoggable(Level.FINE))
                _logger.log(Level.FINE, "MapCache " + _cacheID + " failed to apply a master change", e);
        }
    }

    /** Ends the master registration and empties the local cache. */
    public void close() {
        try {
            // Stops renewing the registration lease; a failure here is ignored so the rest of
            // close still runs.
            _leaseRenewalManager.clear();
        } catch (Exception e) {
            // nothing left to renew
        }
        if (_delegator != null)
            _delegator.close();
        synchronized (_localCache) {
            _localCache.clear();
        }
        // Listeners are not told of this clearing.
        _evictionStrategy.clear();
    }

    @Override
    public String toString() {
        return "MapCache[" + _url + ", id=" + _cacheID + "]";
    }
}
