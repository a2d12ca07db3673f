/*
 * Keeps a local space consistent with a master space across several caches. The constructor
 * configures both spaces and takes the local space's unique id as the cache id. It then registers
 * for Command entries on the master and keeps renewing that registration until close. updateLocals
 * announces a change accepted by the master and then refreshes, drops or blocks the local copy.
 * Incoming commands reach notify, which calls cache or takeLocals. _blockEntries is the shared
 * state that stops cache from storing copies of entries changed under an open transaction.
 */
package com.torvelio.core.client;

import com.mileren.client.cache.AbstractSpaceCache;
import com.mileren.converter.pojo.Pojo2ExternalEntryConverter;
import com.torvelio.core.DropClassException;
import com.torvelio.core.IJSpace;
import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.IStubHandler;
import com.torvelio.core.NoSuchNameException;
import com.torvelio.core.SecurityContext;
import com.torvelio.core.SpaceSecurityException;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.client.dcache.action.DCacheSpaceCleanActionListener;
import com.torvelio.core.client.dcache.action.DCacheSpaceClearActionListener;
import com.torvelio.core.client.dcache.action.DCacheSpaceCountActionListener;
import com.torvelio.core.client.dcache.action.DCacheSpaceNotifyActionListener;
import com.torvelio.core.client.dcache.action.DCacheSpacePingActionListener;
import com.torvelio.core.client.dcache.action.DCacheSpaceReadActionListener;
import com.torvelio.core.client.dcache.action.DCacheSpaceReadIfExistsActionListener;
import com.torvelio.core.client.dcache.action.DCacheSpaceReadMultipleActionListener;
import com.torvelio.core.client.dcache.action.DCacheSpaceReplaceActionListener;
import com.torvelio.core.client.dcache.action.DCacheSpaceSnapshotActionListener;
import com.torvelio.core.client.dcache.action.DCacheSpaceTakeActionListener;
import com.torvelio.core.client.dcache.action.DCacheSpaceTakeIfExistsActionListener;
import com.torvelio.core.client.dcache.action.DCacheSpaceTakeMultipleActionListener;
import com.torvelio.core.client.dcache.action.DCacheSpaceTwoEntryUpdateActionListener;
import com.torvelio.core.client.dcache.action.DCacheSpaceUpdateActionListener;
import com.torvelio.core.client.dcache.action.DCacheSpaceUpdateMultipleActionListener;
import com.torvelio.core.client.dcache.action.DCacheSpaceWriteActionListener;
import com.torvelio.core.client.dcache.action.DCacheSpaceWriteMultipleActionListener;
import com.torvelio.map.Command;

import java.rmi.RemoteException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.entry.Entry;
import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.lease.Lease;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.server.TransactionManager;
import net.jini.id.Uuid;
import net.jini.lease.LeaseRenewalManager;

/**
 * Local cache proxy ("useLocalCache"): reads are served from an embedded local space filled on
 * demand from the remote space; writes, updates and takes go to the remote space. Each change
 * this cache makes is announced to the other caches by a {@link Command} entry written to the
 * remote space (tagged with this cache's id); a command from another cache drops the local
 * copies it names (update mode pull) or reloads them from the remote space (update mode push).
 */
public class DCacheSpaceImpl extends AbstractSpaceCache implements RemoteEventListener {

    /** update mode: a changed entry is dropped from the other caches and read again on demand */
    public static final int UPDATE_MODE_PULL = 1;
    /** update mode: a changed entry is read again at once by the other caches */
    public static final int UPDATE_MODE_PUSH = 2;

    /** lease of the command entries and of the command notify registration, in milliseconds */
    public static final long DEFAULT_COMMAND_LEASE = 60000;

    /** notify type of a write */
    private static final int NOTIFY_WRITE = 1;
    /** update modifier UPDATE_OR_WRITE */
    private static final int UPDATE_OR_WRITE = UpdateModifiers.UPDATE_OR_WRITE;

    /**
     * Most failures this class swallows are logged here at FINE, so they do not show at default
     * log levels.
     */
    private static final Logger _logger = Logger.getLogger("com.mileren.client");

    /**
     * An entry written or changed under a transaction that is still open: its local copy must
     * not be used before the transaction ends.
     */
    public static class GCEntry {
        public final Transaction _transaction;

        public GCEntry(Transaction transaction) {
            _transaction = transaction;
        }
    }

    /**
     * Compared with each command's cacheID in notify, so the cache skips its own announcements;
     * updateLocals tags its commands with it.
     */
    private final String _cacheID;
    private final int _updateMode;
    /**
     * Keyed by entry UID: updateLocals adds to it under a transaction, and cache refuses every UID
     * it holds. It is a concurrent map because notify callbacks and operation calls may use it at
     * the same time.
     */
    private final Map<String, GCEntry> _blockEntries = new ConcurrentHashMap<String, GCEntry>();
    private final LocalTransactionManager _txnManager;
    /**
     * Assigned in registerForCommands rather than in the constructor, hence not final; doClose
     * checks both for null.
     */
    private NotifyDelegator _commandDelegator;
    private LeaseRenewalManager _leaseRenewalManager;

    /**
     * @param remoteSpace the master space
     * @param localSpace  the embedded space holding the cached copies
     * @param remoteURL   the URL the master space was found by
     * @param updateMode  {@link #UPDATE_MODE_PULL} or {@link #UPDATE_MODE_PUSH}; anything else means pull
     * @param versioned   optimistic locking on the master space
     */
    public DCacheSpaceImpl(ISpaceProxy remoteSpace, IJSpace localSpace, SpaceURL remoteURL, int updateMode,
                           boolean versioned) throws RemoteException {
        // A null remoteURL passes a null URL to the superclass instead of failing on getURL.
        super(localSpace, remoteSpace, remoteURL == null ? null : remoteURL.getURL());
        JSpaceProxyUtil.setDcacheMode();
        // Anything but UPDATE_MODE_PUSH is stored as pull; for example, 0 or 7 become
        // UPDATE_MODE_PULL (1).
        _updateMode = updateMode == UPDATE_MODE_PUSH ? UPDATE_MODE_PUSH : UPDATE_MODE_PULL;
        // The cast expects LocalTransactionManager.getInstance to return that class for the local
        // space; getTransactionManager hands out this manager.
        _txnManager = (LocalTransactionManager) LocalTransactionManager.getInstance(_localSpace);
        // The master keeps write leases (their UIDs key the commands); the local copies need none.
        _remoteSpace.setNOWriteLeaseMode(false);
        // versioned affects only the master; the local space uses optimistic locking regardless of
        // it.
        _remoteSpace.setOptimisticLocking(versioned);
        _localSpace.setNOWriteLeaseMode(true);
        _localSpace.setOptimisticLocking(true);
        // Each cache has its own embedded local space, so its id names this cache.
        _cacheID = ((IDirectSpaceProxy) _localSpace).getRemoteJSpace().getUniqueID();
        // Registration comes last because notify reads _cacheID and _updateMode, which must be set
        // before the first event can arrive.
        registerForCommands();
    }

    /** Registers for the commands written to the master space and keeps the registration alive. */
    private void registerForCommands() throws RemoteException {
        try {
            // Notifications come for writes of entries matching a fresh Command template, with
            // DEFAULT_COMMAND_LEASE as the registration lease. This cache's own commands are
            // filtered out later in notify.
            _commandDelegator = new NotifyDelegator(_remoteSpace, new Command(), null, this,
                    DEFAULT_COMMAND_LEASE, null, true, NOTIFY_WRITE);
        } catch (net.jini.core.transaction.TransactionException e) {
            // A TransactionException is wrapped, so the constructor declares only RemoteException.
            throw new RemoteException("Failed to register the local cache for commands", e);
        }
        _leaseRenewalManager = new LeaseRenewalManager();
        // Renews the registration lease in steps of DEFAULT_COMMAND_LEASE (60 s) until FOREVER,
        // that is, until doClose clears the manager.
        _leaseRenewalManager.renewUntil(_commandDelegator.getEventRegistration().getLease(), Lease.FOREVER,
                DEFAULT_COMMAND_LEASE, null);
    }

    protected void initializeActionManager(ProxyActionManager actionManager) {
        // Each setter gets a one-element array, so every operation type has exactly one DCache
        // listener.
        actionManager.setCleanActionListeners(new ProxyActionListener[]{new DCacheSpaceCleanActionListener()});
        actionManager.setClearActionListeners(new ProxyActionListener[]{new DCacheSpaceClearActionListener()});
        actionManager.setCountActionListeners(new ProxyActionListener[]{new DCacheSpaceCountActionListener()});
        actionManager.setNotifyActionListeners(new ProxyActionListener[]{new DCacheSpaceNotifyActionListener()});
        actionManager.setPingActionListeners(new ProxyActionListener[]{new DCacheSpacePingActionListener()});
        actionManager.setReadActionListeners(new ProxyActionListener[]{new DCacheSpaceReadActionListener()});
        actionManager.setReadIfExistsActionListeners(new ProxyActionListener[]{new DCacheSpaceReadIfExistsActionListener()});
        actionManager.setReadMultipleActionListeners(new ProxyActionListener[]{new DCacheSpaceReadMultipleActionListener()});
        actionManager.setReplaceActionListeners(new ProxyActionListener[]{new DCacheSpaceReplaceActionListener()});
        actionManager.setSnapshotActionListener(new ProxyActionListener[]{new DCacheSpaceSnapshotActionListener()});
        actionManager.setTakeActionListener(new ProxyActionListener[]{new DCacheSpaceTakeActionListener()});
        actionManager.setTakeIfExistsActionListener(new ProxyActionListener[]{new DCacheSpaceTakeIfExistsActionListener()});
        actionManager.setTakeMultipleActionListeners(new ProxyActionListener[]{new DCacheSpaceTakeMultipleActionListener()});
        actionManager.setTwoEntryUpdateActionListeners(new ProxyActionListener[]{new DCacheSpaceTwoEntryUpdateActionListener()});
        actionManager.setUpdateActionListeners(new ProxyActionListener[]{new DCacheSpaceUpdateActionListener()});
        actionManager.setUpdateMultipleActionListeners(new ProxyActionListener[]{new DCacheSpaceUpdateMultipleActionListener()});
        actionManager.setWriteActionListeners(new ProxyActionListener[]{new DCacheSpaceWriteActionListener()});
        actionManager.setWriteMultipleActionListenres(new ProxyActionListener[]{new DCacheSpaceWriteMultipleActionListener()});
    }

    /** @return the id this cache tags its commands with */
    public String getCacheId() {
        return _cacheID;
    }

    /** @return the lease of the command entries written to the master space */
    public long getCommandLeaseTime() {
        return DEFAULT_COMMAND_LEASE;
    }

    public int getUpdateMode() {
        return _updateMode;
    }

    /** @return the UIDs of entries changed under a still open transaction */
    public Map<String, GCEntry> getBlockEntries() {
        // Returns the live map, not a copy, so callers that change it change what cache skips.
        return _blockEntries;
    }

    /**
     * A command written to the master space: commands of other caches drop (pull) or reload (push)
     * the local copies they name.
     */
    public void notify(RemoteEvent remoteEvent) {
        try {
            // Any other event type fails this cast; the exception is caught below and the event is
            // ignored.
            EntryArrivedRemoteEvent event = (EntryArrivedRemoteEvent) remoteEvent;
            Object entry = event.getEntry();
            if (!(entry instanceof Command))
                return;
            Command command = (Command) entry;
            // Own commands are skipped because updateLocals already changed the local copy; a
            // command without UIDs has nothing to apply.
            if (_cacheID.equals(command.cacheID) || command.uids == null)
                return;
            // Only an update in push mode reloads; every other action, and every command in pull
            // mode, just drops the named copies.
            if (command.action == Command.Action.ACTION_UPDATE && _updateMode == UPDATE_MODE_PUSH) {
                for (String uid : command.uids) {
                    // Reads the current entry by UID without a transaction and without waiting. A
                    // null result means the master no longer holds it, so the stale copy is
                    // dropped.
                    Object fresh = _remoteSpace.readIfExists(new ExternalEntry(uid), null, 0);
                    if (fresh != null)
                        cache(fresh);
                    else
                        takeLocals(uid);
                }
            } else
                takeLocals(command.uids);
        } catch (Exception ex) {
            // Failures are only logged at FINE: a missed command leaves a stale local copy, but no
            // exception leaves notify.
            if (_logger.isLoggable(Level.FINE))
                _logger.log(Level.FINE, "Local cache failed to apply a command", ex);
        }
    }

    /** Drops the local copy of the entry with this UID, if any. */
    public void takeLocals(String uid) {
        if (uid == null)
            return;
        try {
            // Uses a UID-only template with no transaction and zero timeout, so the call returns
            // at once when no copy is present.
            _localSpace.takeIfExists(new ExternalEntry(uid), null, 0);
        } catch (Exception ex) {
            if (_logger.isLoggable(Level.FINE))
                _logger.log(Level.FINE, "takeLocals: ", ex);
        }
    }

    /** Drops the local copies of the entries with these UIDs. */
    public void takeLocals(String[] uids) {
        if (uids == null || uids.length == 0)
            return;
        try {
            // One takeMultiple call covers all the UIDs, limited to uids.length results.
            _localSpace.takeMultiple(new ExternalEntry(uids), null, uids.length);
        } catch (Exception ex) {
            if (_logger.isLoggable(Level.FINE))
                _logger.log(Level.FINE, "takeLocals: ", ex);
        }
    }

    /**
     * After the master space accepted a change of the entry: announces it to the other caches and
     * refreshes the local copy (outside a transaction) or drops it and blocks it until the
     * transaction ends.
     */
    public void updateLocals(Object entry, Transaction txn, long lease, long timeout, int modifiers)
            throws RemoteException {
        String uid = getUID(entry);
        // An entry without a known UID, such as a POJO without a key, is neither announced nor
        // changed locally.
        if (uid == null)
            return;
        try {
            // The command is written under the caller's transaction, so other caches see it only
            // if that transaction commits; its lease is DEFAULT_COMMAND_LEASE.
            _remoteSpace.write(Command.createUpdateCommand(uid, _cacheID), txn, DEFAULT_COMMAND_LEASE);
        } catch (net.jini.core.transaction.TransactionException e) {
            throw new RemoteException("Failed to announce the update of " + uid, e);
        }
        if (txn != null) {
            // Under a transaction, the local copy is dropped and the UID is blocked, so cache
            // stores no copy while the UID stays in _blockEntries, and the uncommitted state never
            // reaches the local space.
            _blockEntries.put(uid, new GCEntry(txn));
            takeLocals(uid);
            return;
        }
        try {
            // Outside a transaction, UPDATE_OR_WRITE updates the local copy, or writes it when
            // missing, with the caller's lease and timeout.
            _localSpace.update(entry, null, lease, timeout, UPDATE_OR_WRITE);
        } catch (Exception ex) {
            // The local copy is dropped instead; the next read loads it again.
            takeLocals(uid);
        }
    }

    /**
     * @return the UID, version and time to live of an entry, ExternalEntry or POJO
     */
    public EntryInfo getEntryInfo(Object entry) {
        if (entry instanceof ExternalEntry) {
            // An ExternalEntry carries its UID, version and time to live in its own fields.
            ExternalEntry extEntry = (ExternalEntry) entry;
            return new EntryInfo(extEntry.m_UID, extEntry.m_VersionID, extEntry.m_TimeToLive);
        }
        // The type information comes from the master proxy, which must be an
        // AbstractDirectSpaceProxy for this cast to succeed.
        JSpaceProxyUtil proxyUtil = ((AbstractDirectSpaceProxy) _remoteSpace)._proxyUtil;
        if (entry instanceof Entry) {
            TypeTableEntry tte = proxyUtil.isTypeInfo(entry.getClass().getName());
            // An Entry whose class the proxy does not know gives null, which callers read as
            // having no UID.
            return tte == null ? null : JSpaceProxyUtil.getEntryInfo((Entry) entry, tte);
        }
        Pojo2ExternalEntryConverter converter = (Pojo2ExternalEntryConverter) JSpaceProxyUtil.converter;
        // the UID the entry has in the spaces, made from the POJO's key
        String uid = converter.getPojoOrEntryPk(entry) == null ? null : converter.createUid(entry);
        // A POJO with a null key gets a null UID, yet it still reports its version and time to
        // live.
        return new EntryInfo(uid, converter.getPojoVersion(entry), converter.getTimeToLive(entry));
    }

    private String getUID(Object entry) {
        EntryInfo info = getEntryInfo(entry);
        return info == null ? null : info.m_UID;
    }

    /** Puts a copy of an entry read from the master space into the local space. */
    public void cache(Object entry) {
        // Null is ignored, and Command entries are never cached locally.
        if (entry == null || entry instanceof Command)
            return;
        EntryInfo eInfo = getEntryInfo(entry);
        // Entries without info, or whose UID is blocked by an open transaction, are not copied.
        if (eInfo == null || (eInfo.m_UID != null && _blockEntries.containsKey(eInfo.m_UID)))
            return;
        // the local space (local cache mode) keeps only versioned copies: a POJO without a version
        // property goes in as an entry of the master's UID at the first version, older than any change
        if (eInfo.m_VersionID <= 0 && !(entry instanceof Entry) && eInfo.m_UID != null) {
            // Example: a POJO with UID U and version 0 is stored as an ExternalEntry with UID U
            // and version 1, while an Entry of version 0 goes in unchanged.
            ExternalEntry versioned = (ExternalEntry) JSpaceProxyUtil.converter.toEntry(entry);
            versioned.m_UID = eInfo.m_UID;
            versioned.m_VersionID = 1;
            entry = versioned;
        }
        try {
            // The entry's time to live becomes the local lease, and timeout 0 means no waiting. A
            // failure is logged, and the copy is simply missing until the next load.
            _localSpace.update(entry, null, eInfo.m_TimeToLive, 0L, UPDATE_OR_WRITE);
        } catch (Exception ex) {
            if (_logger.isLoggable(Level.FINE))
                _logger.log(Level.FINE, "cache(): Ignore because of notify concurrency", ex);
        }
    }

    /** @return the UIDs of the entries, by index */
    public String[] stripUIDsFromEntries(Entry[] entries) {
        // entries must not be null. An entry with no UID yields null at its index, so {e1,
        // pojoWithoutKey} gives {uid1, null}.
        String[] uids = new String[entries.length];
        for (int i = 0; i < entries.length; i++)
            uids[i] = getUID(entries[i]);
        return uids;
    }


    /** @return the transaction manager of the local space */
    public TransactionManager getTransactionManager() {
        return _txnManager;
    }


    public String toString() {
        // Joins the local space name and the cache id; for example, space x with id 5 gives x-ID5.
        return _localSpace.getName() + "-ID" + _cacheID;
    }


    /** Ignored: the master keeps write leases, which key the commands. */
    public void setNOWriteLeaseMode(boolean noWriteLease) {
    }


    /**
     * The update modifiers are read from and set on the master space, not the local one.
     */
    public int getUpdateModifiers() {
        return _remoteSpace.getUpdateModifiers();
    }

    public int setUpdateModifiers(int newModifiers) {
        return _remoteSpace.setUpdateModifiers(newModifiers);
    }


    /** Ends the command registration, then stops the local space. */
    protected void doClose() {
        // The renewal stops first, so the manager no longer renews a registration that is being
        // closed. Then the delegator is closed and the local space is stopped through its
        // privileged admin. The guarded steps log their failures and continue.
        try {
            if (_leaseRenewalManager != null)
                _leaseRenewalManager.clear();
        } catch (Exception ex) {
            if (_logger.isLoggable(Level.FINE))
                _logger.log(Level.FINE, "Failed to clear lease renewal manager, ignoring", ex);
        }
        if (_commandDelegator != null)
            _commandDelegator.close();
        try {
            ((IRemoteJSpaceAdmin) ((ISpaceProxy) getLocalSpace()).getPrivilegedAdmin()).stop();
        } catch (Exception ex) {
            if (_logger.isLoggable(Level.FINE))
                _logger.log(Level.FINE, "Close of local cache failed, ignoring", ex);
        }
    }
}
