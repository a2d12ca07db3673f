package com.torvelio.core;

import com.torvelio.core.cluster.LoadBalancingPolicy;
import com.torvelio.core.cluster.ReplicationPolicy;
import com.torvelio.core.cluster.SyncPacket;
import com.torvelio.core.sadapter.ISAdapterIterator;
import com.torvelio.core.sadapter.SAException;
import com.torvelio.kernel.time.SystemTime;
import com.torvelio.support.OperationContext;
import com.torvelio.support.EntryWrapper;
import com.torvelio.support.ReplicationChannel;
import com.torvelio.support.SpaceEngine;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import edu.emory.mathcs.backport.java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.space.InternalSpaceException;

/**
 * Iterates over the space content: the entries matching an image template
 * and, optionally, the notify templates. The content is returned in chunks
 * of sync packets.
 */

public class SpaceContent implements ISpaceContent {

    private static final Logger logger = Logger.getLogger("com.mileren.core.common");

    private Enumeration notifyKeys;
    private ISAdapterIterator spaceImageIterator;


    /**
     * handle to the scan in the storage, used to attach to the current scan
     */
    public OperationContext scanHandle;

    /**
     * if true, the replication policy is applied to the content
     */
    private boolean replicated;

    /**
     * the packets returned by the last call to get()
     */
    private List results;

    /**
     * has the Enumeration exhausted ?
     */
    private boolean exhausted;

    /**
     * was it initialized ?
     */
    private boolean initialized;

    /**
     * the last time get() was called
     */
    private long lastUsageTime;

    /**
     * reference to the Engine
     */
    public SpaceEngine engine;

    /**
     * replication policy for this partition
     */
    private ReplicationPolicy replicationPolicy;

    /**
     * space name, used for logging
     */
    private String spaceName;

    /**
     * entry map will use this uid for looking up by this SpaceContent
     */
    private String contextId;

    /**
     * if not null, this instance was exported, so need to unexport it when it
     * is closed, in other words this member contains the stub.
     */
    private ISpaceContent stub;

    /**
     * if true, take the notify templates as well, not only entries
     */
    private boolean notifyTemplates;

    /**
     * template that guides this image
     */
     private TemplateHolder imageTemplate;

     /**
      * UIDs of entries already packed. toSyncPacket checks this set, so an entry the scan reaches
      * twice is sent only once. Templates are never added, so this check does not limit them.
      */
     private HashSet sentUids = new HashSet();

    /**
     * Constructor
     *
     * @throws RemoteException
     */
    public SpaceContent(SpaceEngine engine, ReplicationPolicy policy) throws RemoteException {
        // Registers this content in engine.spaceContents under a new context id. close() removes it
        // again, but only when cleanup succeeds.
        this.engine = engine;
        replicationPolicy = policy;
        spaceName = this.engine.space.spaceName;
        lastUsageTime = SystemTime.timeMillis();
        contextId = this.engine.uidFactory.newId(null);
        // associate this with a unique ID
        this.engine.spaceContents.put(contextId, this);
    }

    /**
     * Initialized before used
     *
     * @throws java.rmi.RemoteException
     * @throws com.torvelio.core.sadapter.SAException
     * @throws java.lang.Exception
     */
    public synchronized void init(String target, EntryPacket templ, boolean replicated, boolean notifyTemplates)
            throws RemoteException, SAException, Exception {
        // init and initNotifyTemplates are mutually exclusive; either one may run at most once
        // successfully.
        if (initialized)
            throw new Exception("SpaceContent already initialized !");

        if (replicated && replicationPolicy == null)
            throw new Exception("use_replication_policy is true but no replication defined");

        this.replicated = replicated;
        this.notifyTemplates = notifyTemplates;

        // clear the redo log kept for the given target before its image is sent
        if (replicated && engine.replicator != null) {
            ReplicationChannel channel =
                    engine.replicator.getTargetReplicator(target);
            if (channel != null)
                channel.cleanTargetRedoLog();
        }

        // classNum stays 0 when templ is null or has no class name. Such a template gets the
        // null-template flag, and openSpaceImage then scans from java.lang.Object, so every type
        // is included.
        int classNum = 0;

        if (templ != null) {
            if (templ.m_ClassName != null)
            {
                TypeTableEntry info = engine.typeTable.lookupEntry(templ, true);
                classNum = info.m_ClassNumeration;
            }
        } else {
            templ = new EntryPacket();
            templ.m_FieldsValues = new Object[0];
        }

        imageTemplate = createTemplateHolder(templ, classNum);

        openSpaceImage(target);

        lastUsageTime = SystemTime.timeMillis();
        // Set last, so a failed init leaves the object uninitialized: get() keeps refusing and
        // init may be called again.
        initialized = true;
    }

    /**
     * Initializes this(SpaceContent) object for notify templates.
     *
     * @param loadBalancing
     * @throws java.rmi.RemoteException
     * @throws com.torvelio.core.sadapter.SAException
     * @throws java.lang.Exception
     */
    public synchronized void initNotifyTemplates(boolean loadBalancing) throws RemoteException, SAException, Exception {
        if (initialized) {
            throw new Exception("SpaceContent already initialized !");
        }

        // No image iterator is opened here, so collectPackets goes straight to notify templates.
        // The flag must be true, or toSyncPacket drops every template.
        notifyTemplates = true;
        prepareNotifyKeys(loadBalancing);

        lastUsageTime = SystemTime.timeMillis();
        initialized = true;
    }

    /**
     * Leaves notifyKeys null when there are no templates, when load balancing is on and the load
     * balancing policy has no default, or when broadcast is disabled. A space without a cluster or
     * load balancing policy gives all its templates. A null notifyKeys makes the
     * first template lookup mark the content exhausted.
     */
    private void prepareNotifyKeys(boolean loadBalancing) {
        ConcurrentHashMap notifyTemplates = engine.storage.getState().templates;
        if (notifyTemplates != null && !notifyTemplates.isEmpty()) {
            if (!loadBalancing) {
                // The keys are enumerated from the live table. nextTemplateHolder looks each key
                // up again and skips those removed in the meantime.
                this.notifyKeys = notifyTemplates.keys();
            } else {
                LoadBalancingPolicy.BroadcastCondition condition = null;

                if (engine.clusterPolicy != null && engine.clusterPolicy.m_LoadBalancingPolicy != null) {
                    if (engine.clusterPolicy.m_LoadBalancingPolicy.m_NotifyOperationsPolicy != null) {
                        condition = engine.clusterPolicy.m_LoadBalancingPolicy.m_NotifyOperationsPolicy.m_BroadcastCondition;
                    } else {
                        if (engine.clusterPolicy.m_LoadBalancingPolicy.m_DefaultPolicy != null) {
                            condition = engine.clusterPolicy.m_LoadBalancingPolicy.m_DefaultPolicy.m_BroadcastCondition;
                        } else {
                            if (logger.isLoggable(Level.FINE)) {
                                logger.log(Level.FINE, "No LoadBalancingPolicy defined - aborting templates copy.");
                            }
                            return;
                        }
                    }
                } else {
                    // no load balancing in this space: every template is taken
                    this.notifyKeys = notifyTemplates.keys();
                    return;
                }

                switch (condition) {
                    case BROADCAST_DISABLED:
                        break;
                    case ALWAYS_BROADCAST:
                        this.notifyKeys = notifyTemplates.keys();
                        break;
                    case BROADCAST_IF_NULL_VALUES:
                        this.notifyKeys = filterNotifyTemplates(notifyTemplates);
                        break;
                    default:
                        if (logger.isLoggable(Level.SEVERE)) {
                            logger.log(Level.SEVERE, new StringBuffer().append("Invalid BroadcastCondition - ").append(condition).toString());
                        }
                }
            }
        }
    } //prepareNotifyKeys

    /**
     * Copies the notify templates, keeping only those whose first indexed field is null
     *
     * @param orig
     * @return an enumeration of the keys of the kept notify templates
     */
    private Enumeration filterNotifyTemplates(Map orig) {
        // The copy is filtered so iter.remove never alters the engine's template table. A template
        // is kept only when the field at its type's first indexed position is null.
        Hashtable clone = new Hashtable(orig);
        Iterator iter = clone.entrySet().iterator();

        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            TemplateHolder template = ((EntryWrapper) entry.getValue()).template;

            int indexPosition = ((TypeTableEntry) engine.typeTable.getTypeTable().get(template.m_ClassName))._firstIndexesPos;
            if (template.m_FieldsValues[indexPosition] != null)
                iter.remove();
        }

        //return valid notify templates
        return clone.keys();
    } //filterNotifyTemplates


    /**
     * returns up to maxResults next packets of the associated iterator in
     * a list container
     *
     * @return listContainer
     * @throws java.rmi.RemoteException
     * @throws com.torvelio.core.sadapter.SAException
     * @throws java.lang.Exception
     */
    public synchronized List get(int maxResults) throws RemoteException, SAException, Exception {
        // If not initialized
        if (initialized == false)
            throw new Exception("SpaceContent object is not initialized.");

        lastUsageTime = SystemTime.timeMillis();

        // Cleared before the exhausted check so results never holds a chunk from an earlier call.
        results = null;

        // In case we already exhausted the Enumeration, do nothing
        if (exhausted == true)
            return null;

        results = collectPackets(maxResults);

        // An empty chunk is reported as null, exactly like exhaustion. get(0) therefore returns
        // null without reading anything.
        if (results != null && results.size() == 0)
            results = null;

        return results;
    }

    /**
     * Closes an open content
     *
     * @throws java.rmi.RemoteException
     * @throws com.torvelio.core.sadapter.SAException
     * @throws java.lang.Exception
     */
    public synchronized void close() throws RemoteException, SAException, Exception {
        try {
            // Set before any cleanup, so get() returns null after close even if the cleanup below
            // throws.
            exhausted = true;
            if (spaceImageIterator != null) {
                spaceImageIterator.close();
                spaceImageIterator = null;
            }
            if (scanHandle != null) {
                engine.contextPool.release(scanHandle);
                scanHandle = null;
            }
            notifyKeys = null;
        } catch (Exception e) {
            if (scanHandle != null) {
                engine.contextPool.release(scanHandle);
                scanHandle = null;
            }
            throw new Exception("SpaceContent close failed", e);
        }
        // Reached only when cleanup succeeded. If it threw, the context id stays in spaceContents.
        engine.spaceContents.remove(contextId);
        /*
         * close may be called within an RMI call on this object, so the
         * object is unexported a little later, giving the call time to return.
         */
        new Thread(new Runnable() {
            public void run() {
                try {
                    // The 2000 ms delay lets an RMI call that invoked close() return before this
                    // object is unexported.
                    Thread.sleep(2000);

                    engine.stubHandler.unexportObject(SpaceContent.this, true);
                    if (getLogger().isLoggable(Level.FINE))
                        getLogger().fine("SpaceContent " + getSpaceName(SpaceContent.this) + " close successfully.");
                } catch (Exception ex) {
                    if (getLogger().isLoggable(Level.FINE))
                        getLogger().log(Level.FINE, "Close SpaceContent " + getSpaceName(SpaceContent.this) + " failed! Unexpected behavior on unexport SpaceContent stub.", ex);
                }
            }
        }).start();

    }

    /**
     * Exported at most once; later calls return the cached stub, which close() unexports after its
     * delay.
     */
    public synchronized ISpaceContent getStub() throws Exception {
        // if we already got the stub so return it.
        if (stub == null)
            stub = (ISpaceContent) engine.stubHandler.exportObject(this);
        return stub;
    }

    public synchronized long getLastUsageTime() {
        return lastUsageTime;
    }


    //---------------------------------END interface below---------------------

    /**
     * Collects sync packets until max limit reached.
     * The packets are either image packets or notify templates.
     */
    private List collectPackets(int maxResults) throws SAException, Exception {
        EntryHolder holder = null;
        SyncPacket packet;
        ArrayList packets = new ArrayList();

        // Image entries are drained first, then notify templates. Holders that toSyncPacket
        // filters out do not count, so maxResults 3 with two filtered holders examines five.
        while (packets.size() != maxResults) {
            if (spaceImageIterator != null) {
                holder = nextImageEntry();
                // Null means the image iterator was just closed; the next pass continues with
                // notify templates.
                if (holder == null)
                    continue;
            } //image 
            else {
                holder = nextTemplateHolder();
                if (holder == null)
                    return packets;
            }

            //we have a valid entry/template here!
            packet = toSyncPacket(holder);

            if (packet != null) {
                packets.add(packet);
            }
        }

        return packets;
    }

    /**
     * return the next image entry, or null once the image iterator is exhausted
     *
     * @throws SAException
     * @throws com.torvelio.core.sadapter.SAException
     * @throws java.lang.Exception
     */
    private EntryHolder nextImageEntry() throws SAException, Exception {
        if (spaceImageIterator == null)
            return null;

        try {
            EntryHolder entry;
            // the iterator goes by class: the entries that do not match the image template are
            // skipped (a dynamic cluster's migration copies the entries of one logic space)
            do
                entry = (EntryHolder) spaceImageIterator.next();
            while (entry != null && !engine.matchFieldsExceptIndex(entry, imageTemplate, -1, false));
            if (entry == null) {
                spaceImageIterator.close();
                spaceImageIterator = null;
            }

            return entry;
        } catch (SAException be) {
            // On failure the iterator is dropped and the scan context returned to the pool.
            // scanHandle is nulled so close() does not free it a second time.
            spaceImageIterator = null;
            if (scanHandle != null) {
                engine.contextPool.release(scanHandle);
                scanHandle = null;
            }
            throw new SAException("getNextEntrySA failed: " + be.toString(), be);
        } catch (Exception e) {
            spaceImageIterator = null;
            if (scanHandle != null) {
                engine.contextPool.release(scanHandle);
                scanHandle = null;
            }
            throw new Exception("getNextEntrySA failed: " + e.toString(), e);
        }
    }

    private EntryHolder nextTemplateHolder() {
        TemplateHolder templateHolder = null;
        if (notifyKeys == null) {
            exhausted = true;
            return null;
        }

        while (true) {
            if (!notifyKeys.hasMoreElements()) {
                // mark as EntryHolder exhausted
                exhausted = true;
                notifyKeys = null;
                return null;
            }
            templateHolder = null;
            Object key = notifyKeys.nextElement();
            // The key is looked up again in the live table because the template may have been
            // removed since the enumeration began.
            EntryWrapper entry = (EntryWrapper) engine.storage.getState().templates.get(key);
            if (entry == null)
                continue;

            templateHolder = entry.template;
            // Only templates whose m_TemplateOperation is 6 are sent.
            if (templateHolder == null || templateHolder.m_TemplateOperation != 6)
                continue;

            return templateHolder;
        }
    }

    private SyncPacket toSyncPacket(EntryHolder holder) {
        // pi is null when the holder has no class name or its type is unknown. The replicatable
        // check is then skipped, and toEntryPacket builds a bare EntryPacket.
        TypeTableEntry pi = holder.m_ClassName == null ? null : (TypeTableEntry) engine.typeTable.getTypeTable().get(holder.m_ClassName);
        if (holder instanceof TemplateHolder) {
            if (!notifyTemplates)
                return null;

            // if we got here and notify template are not switched(replicated) forward - don't
            if (replicated && !replicationPolicy.m_ReplicateNotifyTemplates)
                return null;

            /*
             * if the notify template is handled by xtn - don't send
             */
            if (holder.m_XidOriginated != null)
                return null;

            return createSyncPacket(holder, pi);
        } else {
            if (holder.m_Deleted)
                return null;
            // entry that is shadow (from remote space) cant be sent to remote space
            if (holder.m_Shadow)
                return null;

            // entry of a type that is not replicatable should not be part of state transfer
            if (replicated && pi != null && replicationPolicy.m_PolicyType != 0 && !pi.m_Replicatable)
                return null;

            // Checked before locking, so a duplicate costs no lock.
            if (sentUids.contains(holder.m_UID))
                return null;

            // Holders that may be under a transaction go straight to the pass under engine.lock.
            // Others are first tried without it and retried under it if the re-read holder turns
            // out to be under a transaction. A conflict in the locked pass skips the entry.
            if (holder.m_MaybeUnderXtn) {
                SyncPacket syncPacket;
                synchronized(engine.lock) {
                    try {
                        syncPacket = lockedToSyncPacket(holder, true, pi);
                    } catch (TransactionConflictException e) {
                        return null;
                    }
                }
                return syncPacket;
            } else {
                try {
                    return lockedToSyncPacket(holder, false, pi);
                } catch (TransactionConflictException e) {
                    // retry below while holding the engine lock
                }
                try {
                    SyncPacket syncPacket;
                    synchronized(engine.lock) {
                        syncPacket = lockedToSyncPacket(holder, true, pi);
                    }
                    return syncPacket;
                } catch (TransactionConflictException e) {
                    return null;
                }
            }
        }
    }

    /**
     * Sync packet creation. In case where a valid entry (not template) is given a SyncPacket is returned
     * in case where holder is invalid or that a type conflict is acquired when trying to took a lock
     * return null.
     *
     * @param holder    the entry holder
     * @param lock      lock in case its under xtn
     * @param typeEntry
     * @return
     * @throws TransactionConflictException
     */
    private SyncPacket lockedToSyncPacket(EntryHolder holder, boolean lock, TypeTableEntry typeEntry) throws TransactionConflictException {

        Object entryLock = null;
        // The uid is captured before holder may be replaced by getEntry, possibly with null, so
        // the finally block frees the same lock it obtained.
        String uid = holder.m_UID;
        try {
            if (engine.storage.m_CachePolicy == 1) {
                entryLock = engine.entryCache.getLockObject(holder.m_UID, holder, true);
            } else
                entryLock = engine.entryCache.getLockObjectByUid(holder.m_UID);

            synchronized (entryLock) {
                // For memory-only storage or cache policy 1 the given holder is used as is.
                // Otherwise the current copy is re-read under the entry lock.
                if (engine.storage.memoryOnly || engine.storage.m_CachePolicy == 1) {
                } else {
                    try {
                        holder = engine.storage.readEntry(scanHandle, holder);
                    } catch (SAException ex) {
                        throw new InternalSpaceException("Recovery operation failed. Reason: Failed to getEntry from the CacheManager of "
                                + spaceName, ex);
                    }
                }

                if (holder == null || holder.m_Deleted)
                    return null;

                // The unlocked pass refuses an entry under a transaction, making toSyncPacket
                // retry while holding engine.lock.
                if (!lock && holder.m_MaybeUnderXtn)
                    throw new TransactionConflictException(null, null);

                // The transaction checks run only in the locked pass. An entry is skipped when its
                // originating or write-locking transaction is in one of the listed states.
                if (lock && holder.m_XidOriginated != null) {
                    XtnEntry xtnEntry = (XtnEntry) engine.transactionTable.get(holder.m_XidOriginated);
                    if (xtnEntry != null && (xtnEntry.m_Status == 7 || xtnEntry.m_Status == 6
                            || xtnEntry.m_Status == 8)) {
                        return null;
                    }
                }

                if (lock && holder.m_WriteLockOwner != null) {
                    XtnEntry xtnEntry = (XtnEntry) engine.transactionTable.get(holder.m_WriteLockOwner);
                    if (xtnEntry != null &&
                            (holder.m_WriteLockOperation == 4 || holder.m_WriteLockOperation == 5)
                            && (xtnEntry.m_Status == 4 || xtnEntry.m_Status == 3 || xtnEntry.m_Status == 5)) {
                        return null;
                    }
                    if (holder.m_XidOriginated != null && xtnEntry != null &&
                            holder.m_XidOriginated.equals(holder.m_WriteLockOwner)) {
                        if (xtnEntry.m_Status == 0) {
                            return null;
                        }
                    }
                }
                // An entry already expired at this instant is skipped. createSyncPacket checks the
                // remaining time again.
                if (holder.m_ExpirationTime <= SystemTime.timeMillis())
                    return null;

                return createSyncPacket(holder, typeEntry);
            }
        } finally {
            if (entryLock != null)
                engine.entryCache.releaseLockObject(uid, engine.storage.m_CachePolicy == 1);
        }
    }

    /**
     * Adds what the target needs to register the notify template again: its listener, handback,
     * notify type, token, extended match codes, the entry UID it is bound to and its object type.
     */
    private static void addTemplateInfo(SyncPacket packet, TemplateHolder template) {
        packet.m_RemoteListener = template.m_REListener;
        packet.m_Handback = template.m_Handback;
        packet.m_NotifyType = template.m_NotifyType;
        packet.m_TokenField = template.m_TokenField;
        packet.m_ExtendedMatchCodes = template.m_ExtendedMatchCodes;
        // the template's own UID is packet.m_UID; its value matches by the UID it operates by, if any
        packet.m_Value.m_EntryUID = template.m_UidToOperateBy;
        // the object type of a notify template (as its lease): the packet carries its listener
        packet.m_ObjectType = template.m_IsNull ? 5 : 3;
    }

    private SyncPacket createSyncPacket(EntryHolder holder, TypeTableEntry pi) {

        long remaining = remainingTime(holder.m_ExpirationTime);
        if (remaining <= 0)
            return null;

        SyncPacket packet = new SyncPacket(0, (byte) 0);
        packet.m_Classname = holder.m_ClassName;
        packet.m_UID = holder.m_UID;
        packet.m_Duration = remaining;
        packet.m_ObjectType = 1;
        packet.m_Value = toEntryPacket(holder, pi);

        // Templates carry extra template info and are not recorded in sentUids.
        if (holder instanceof TemplateHolder)
        {
            addTemplateInfo(packet, (TemplateHolder) holder);
        }
        else
        {
            //add to already sent sync list
            sentUids.add(holder.m_UID);
        }

        try {
            // m_Key is set only when replicated, to the last redo log packet number at the moment
            // the packet is built. A failure surfaces as an unchecked InternalSpaceException.
            if (replicated) {
                packet.m_Key = engine.storage.getLastPacketNumber(scanHandle);
            }
        } catch (SAException e) {
            throw new InternalSpaceException("Recovery operation failed. Reason: Failed to getLastPacketNumberFromRedoLog from the CacheManager of "
                    + spaceName, e);
        }
        return packet;
    }

    /**
     * open space image iterator.
     *
     * @param target
     * @throws SAException
     * @throws java.lang.Exception
     */
    private void openSpaceImage(String target) throws SAException, Exception {
        TypeTableEntry typeEntry = null;

        // m_IsNull comes from createTemplateHolder. The subclass arrays make the iterator include
        // subtypes of the chosen type.
        if (imageTemplate.m_IsNull)
            typeEntry = (TypeTableEntry) engine.typeTable.getTypeTable().get("java.lang.Object");
        else
            typeEntry = (TypeTableEntry) engine.typeTable.getTypeTable().get(imageTemplate.m_ClassName);

        String[] classesNames = typeEntry.m_SubClassesNames;
        int[] classesEnum = typeEntry.m_SubClassesEnumeration;

        try {
            scanHandle = engine.contextPool.acquire();
            spaceImageIterator = engine.storage.makeEntriesIter(scanHandle, imageTemplate, 0, SystemTime.timeMillis(), classesEnum, classesNames, true);
            // Notify keys are prepared without load balancing. When replicated, this happens only
            // if the policy replicates notify templates, the same rule toSyncPacket applies.
            if (notifyTemplates &&
                (!replicated || (replicated && replicationPolicy.m_ReplicateNotifyTemplates))) {
                //prepare notify templates:
                prepareNotifyKeys(false);
            }
        } catch (SAException sae) {
            if (scanHandle != null) {
                engine.contextPool.release(scanHandle);
                scanHandle = null;
            }
            throw new SAException("getSpaceImageSA() failed: " + sae.toString(), sae);
        } catch (Exception e) {
            if (scanHandle != null) {
                engine.contextPool.release(scanHandle);
                scanHandle = null;
            }
            throw new Exception("getSpaceImageSA() failed: " + e.toString());
        }
    }

    /**
     * (non-Javadoc)
     *
     * @see com.torvelio.core.ISpaceContent#isPersistent()
     */
    public boolean isPersistent() throws RemoteException {
        return !engine.storage.memoryOnly;
    }

    private long remainingTime(long expiration) {
        // Long.MAX_VALUE is kept as never expiring. Otherwise this is the milliseconds left: an
        // expiration 1500 ms from now gives 1500, and a past one gives a negative value.
        return expiration == Long.MAX_VALUE ? expiration : (expiration - SystemTime.timeMillis());
    }

    public EntryPacket toEntryPacket(EntryHolder eh, TypeTableEntry typeEntry) {
        // packet needs class name and class name hash
        EntryPacket ep = typeEntry == null ? new EntryPacket() : typeEntry.createFullMetaEntryPacket();
        // the field values are shared with the holder, not copied

        ep.m_EntryUID = eh.m_UID;
        ep.m_VersionID = eh.m_VersionID;
        ep.m_FieldsValues = eh.m_FieldsValues;
        ep.m_Transient = eh.m_Transient;

        return ep;
    }

    public TemplateHolder createTemplateHolder(EntryPacket ep, int objectNumber) {
        // The template holder itself never expires. Its null-template flag is true exactly when
        // the packet has no class name.
        return new TemplateHolder(ep, engine.uidFactory.newId(null), objectNumber, Long.MAX_VALUE, false, null, SystemTime.timeMillis(), 2, null, null
                , ep.m_ClassName == null, 0, null, 0
        );
    }

    public static Logger getLogger() {
        return logger;
    }

    public static String getSpaceName(SpaceContent content) {
        return content.spaceName;
    }

}
