/*
 * Keeps an in-memory, key-ordered log of replication packets and tracks how far each target member
 * has confirmed it. Writers build a SyncPacket in writeToRedoLog and pass it to
 * insertSyncPacketIntoRedoLog, which assigns its key under the write lock and appends it. Senders
 * read batches with getSyncPacketsFromRedoLog, and targets report progress through
 * handleConfirmedSyncPackets. cleanRedoLog later drops every packet at or below the lowest
 * confirmed key. The list, the lowest key and the key counters are guarded by one read/write lock,
 * while confirmation fields are guarded by m_ConfirmsSync, and join/leave change the set of
 * targets under the transmission-policy table's monitor.
 */
package com.torvelio.core.cluster;

import com.torvelio.core.EntryHolder;
import com.torvelio.core.EntryPacket;
import com.torvelio.core.JSpaceEngine;
import com.torvelio.core.NotifyTemplateHolder;
import com.torvelio.core.TypeTableEntry;
import com.torvelio.core.exception.internal.ReplicationInternalSpaceException;
import com.torvelio.core.sadapter.StorageAdapterContext;
import com.torvelio.kernel.time.SystemTime;

import edu.emory.mathcs.backport.java.util.concurrent.atomic.AtomicLong;
import edu.emory.mathcs.backport.java.util.concurrent.locks.Lock;
import edu.emory.mathcs.backport.java.util.concurrent.locks.ReadWriteLock;
import edu.emory.mathcs.backport.java.util.concurrent.locks.ReentrantReadWriteLock;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.space.InternalSpaceException;

/**
 * This class holds in memory redolog and managed replication confirmations.
 *
 */
public class MemoryRedoLog {
    private static final Logger _logger = Logger.getLogger("com.mileren.core.cluster.replication");

    private final JSpaceEngine m_Engine;
    /**
     * m_RedoKey is the last key handed out and m_ActualRedoKey is the key of the last packet
     * actually placed in the log; incrementAndGetRedoKey moves both without inserting a packet.
     */
    private final AtomicLong m_RedoKey = new AtomicLong(0L);
    private final AtomicLong m_ActualRedoKey = new AtomicLong(0L);
    /**
     * Key of the packet at the head of m_RedoFile, with 0 meaning the log is empty; readers turn a
     * key into a list index as key minus this value, which relies on keys in the list being
     * consecutive.
     */
    private long m_LowestRedoKey;
    /**
     * Guards m_RedoFile, m_LowestRedoKey and the paired updates of the two key counters, so a key
     * is assigned and appended atomically.
     */
    private final ReadWriteLock _RedoLogRWLock = new ReentrantReadWriteLock();
    private final Lock _ReadLock = _RedoLogRWLock.readLock();
    private final Lock _WriteLock = _RedoLogRWLock.writeLock();
    /**
     * Confirmation record per target member name; its key fields are read and written while
     * holding m_ConfirmsSync.
     */
    private final Hashtable<String, RedoConfirmation> m_redoConfirmation = new Hashtable<String, RedoConfirmation>();
    private final Object m_ConfirmsSync = new Object();
    //hold the left bound of the last redo log cleanup
    private long m_redoDeleteUpTo = 0;

    /**
     * Packets in ascending key order: new ones are appended at the tail, while eviction and
     * cleanup remove from the head.
     */
    private final LinkedList<SyncPacket> m_RedoFile = new LinkedList<SyncPacket>();
    private boolean m_Closed = false;
    /**
     * Targets this member transmits to; left null for a mirror service, and when empty
     * m_IsTransmission is false so writes are not logged.
     */
    private final Hashtable<String, ReplicationTransmissionPolicy> m_TransmissionPolicies;
    private boolean m_IsTransmission;
    private String m_OwnMemberName;
    /**
     * Members that left the group; late confirmations or progress reports from them are silently
     * ignored instead of raising an error.
     */
    private final Hashtable<String, String> m_RemovedMembers;
    private final boolean m_ReplicateOriginalState;
    private RedoLogEvictionPolicy _evictionPolicy;
    private final boolean _existsClusteredExternalDataSource;
    /**
     * Milliseconds leaveReplicationGroup sleeps before clearing the log once no target is left.
     */
    private final static long TIME_TO_WAIT_FOR_TEMP_LOG_TO_CLEAN = 2;
    /**
     * Maximum number of packets kept; -1 disables the capacity check and eviction.
     */
    private final long MAX_REDO_LOG_CAPACITY;

    /**
     * @param engine            is the parent space engine.
     * @param replicationPolicy is the cluster replication policy.
     * @param redoConfirmation  confirmations to copy into this redo log.
     */
    public MemoryRedoLog(JSpaceEngine engine,ReplicationPolicy replicationPolicy,Map<String, RedoConfirmation> redoConfirmation, long initialRedoKey, RedoLogEvictionPolicy policy) {
        // Builds the base state first, then adds a new RedoConfirmation built from each given
        // confirmation under the same member name.
        this(engine,replicationPolicy);

        for(Map.Entry<String, RedoConfirmation> entry : redoConfirmation.entrySet()) {
            m_redoConfirmation.put( entry.getKey(), new RedoConfirmation(entry.getValue()) );
        }
        // Both counters start at initialRedoKey, so the next internally assigned key is
        // initialRedoKey + 1.
        m_ActualRedoKey.set(initialRedoKey);
        m_RedoKey.set(initialRedoKey);
        // Replaces the eviction policy set by the delegate, or sets it when the delegate returned
        // early for a mirror service.
        this._evictionPolicy = policy;
    }

    /**
     * @param engine        is the parent space engine.
     * @param replicationPolicy     is the cluster replication policy.
     */
    public MemoryRedoLog(JSpaceEngine engine,ReplicationPolicy replicationPolicy) {
        m_Engine = engine;
        _existsClusteredExternalDataSource = engine.m_CacheManager.isClusteredExternalDBEnabled();

        // A mirror service gets no transmission policies, no removed-member table and an unbounded
        // capacity, and m_IsTransmission keeps its default false.
        if ( engine.isMirrorService() ) {
            this.m_OwnMemberName = engine.m_JSpaceImpl.getServiceName();
            this.m_ReplicateOriginalState = false;
            this.MAX_REDO_LOG_CAPACITY = -1;
            m_TransmissionPolicies = null;
            m_RemovedMembers = null;

            return;
        }

        this.MAX_REDO_LOG_CAPACITY = replicationPolicy.getMaxRedoLogCapacity();
        this._evictionPolicy = new RemoveFirstRedoLogEvictionPolicy();

        m_OwnMemberName= replicationPolicy.m_OwnMemberName;
        m_ReplicateOriginalState = replicationPolicy.isReplicateOriginalState();
        m_RemovedMembers = new Hashtable<String, String>();
        // Every group member except this one starts with a confirmation record whose keys are
        // zero.
        for (String nodeId : replicationPolicy.m_ReplicationGroupMembersNames ) {
            if ( nodeId.equals(replicationPolicy.m_OwnMemberName)) {
                continue;
            }
            this.m_redoConfirmation.put(nodeId ,new RedoConfirmation(nodeId, 0,0 ));
        }

        ReplicationPolicy.ReplicationPolicyDescription replDescription =
                replicationPolicy.m_ReplMemberPolicyDescTable.get (  replicationPolicy.m_OwnMemberName );
        m_TransmissionPolicies = new Hashtable<String, ReplicationTransmissionPolicy>();

        // A default transmission policy is created for every other member; explicit policies from
        // this member's description then override or remove them.
        for ( String memberName: replicationPolicy.m_ReplicationGroupMembersNames)
        {
            // replication to itself is not allowed so skip own space
            if (memberName.equals ( replicationPolicy.m_OwnMemberName ) )
                continue;

            m_TransmissionPolicies.put(memberName,new ReplicationTransmissionPolicy(replicationPolicy.m_OwnMemberName,memberName,replicationPolicy ) );
        }
        if ( replDescription.replTransmissionPolicies != null)
        {
            for (ReplicationTransmissionPolicy rtp: replDescription.replTransmissionPolicies)
            {
                // Only policies whose source is this member and whose target is another member
                // apply; a disabled one removes that target. Example: group A, B, C seen from A,
                // with A→C disabled, leaves targets {B}.
                if ( rtp.m_SourceSpace.equals(replicationPolicy.m_OwnMemberName) && !rtp.m_TargetSpace.equals(replicationPolicy.m_OwnMemberName) )
                {
                    if ( rtp.m_DisableTransmission )
                        m_TransmissionPolicies.remove(rtp.m_TargetSpace);
                    else
                        m_TransmissionPolicies.put(rtp.m_TargetSpace,rtp);
                }
            }
        }

        // True when at least one target remains, which decides whether writeToRedoLog stores
        // anything.
        m_IsTransmission = !m_TransmissionPolicies.isEmpty();
    }

    /**
     * Adds a replication packet to the redo log memory storage.
     *
     * @param opCode           replication operation type.
     * @param uid              entry uid.
     * @param notifyReplicator whether to notify the replicator of the update.
     * @param objectType       object type.
     * @param className        class name.
     * @param entry            modified entry
     * @param context          storage adapter context.
     * @return the unique key of the packet in the redo log, -1 to indicate that
     *         no packet has been stored.
     **/
    public long writeToRedoLog(ReplicationOperationType opCode,
                               String uid, boolean notifyReplicator, int objectType,
                               String className, EntryHolder entry,
                               StorageAdapterContext context) {
        return writeToRedoLog(opCode, uid, notifyReplicator, objectType, className, entry, context, null);
    }


    /**
     * Adds a replication packet to the redo log memory storage.
     *
     * @param opCode             replication operation type.
     * @param uid                entry uid.
     * @param notifyReplicator   whether to notify the replicator of the update.
     * @param objectType         object type.
     * @param className          class name.
     * @param entry              modified entry
     * @param context            storage adapter context.
     * @param notifyTemplate templateHolder that notify was registered with. if applicable
     * @return the unique key of the packet in the redo log, -1 to indicate that
     *         no packet has been stored.
     **/
    public long writeToRedoLog(ReplicationOperationType opCode,
                               String uid, boolean notifyReplicator, int objectType,
                               String className, EntryHolder entry,
                               StorageAdapterContext context, NotifyTemplateHolder notifyTemplate) {

        return writeToRedoLog(opCode, uid, notifyReplicator, objectType, className, entry, context, notifyTemplate, false);
    }

    public long writeToRedoLog(ReplicationOperationType opCode,
                               String uid, boolean notifyReplicator, int objectType,
                               String className,
                               StorageAdapterContext context, boolean isTransient) {
        return writeToRedoLog(opCode, uid, notifyReplicator, objectType, className, null, context, null, isTransient);
    }


    public long writeToRedoLog(ReplicationOperationType opCode,
                               String uid, boolean notifyReplicator, int objectType,
                               String className, EntryHolder entry,
                               StorageAdapterContext context, NotifyTemplateHolder notifyTemplate, boolean isTransient) {
        // Cheap unsynchronized check first, then a re-check under the monitor that join/leave hold
        // while changing the flag; with no target the packet is not logged and -1 is returned.
        if ( !m_IsTransmission )
        {
            synchronized (m_TransmissionPolicies)
            {
                if (!m_IsTransmission ) return -1;
            }
        }
        if (m_Closed)
            return -1;

        // When only a notify template is given, it is used as the entry whose values may be kept.
        if (entry == null && notifyTemplate != null) {
            entry = notifyTemplate;
        }

        SyncPacket redoLogSyncPacket;
        // TAKE and LEASE_EXPIRATION count as removals, which affects the class name, the time to
        // live and the external data source handling below.
        boolean removedEntry = (opCode == ReplicationOperationType.TAKE || opCode == ReplicationOperationType.LEASE_EXPIRATION);
        // The entry's values are kept when original state is replicated for a non-removal, or
        // whenever a clustered external data source exists; never when there is no entry.
        boolean keepEntryPacketValueInRedoLog = (entry != null && ((m_ReplicateOriginalState && !removedEntry) || _existsClusteredExternalDataSource));
        // Whenever the packet keeps the class name, it is the className argument (the entry may be null).
        String syncPacketClassName = removedEntry || keepEntryPacketValueInRedoLog ? className:null;
        // The key -1 is a placeholder; insertSyncPacketIntoRedoLog assigns the real key.
        redoLogSyncPacket = new SyncPacket(-1,
                opCode,
                uid,
                objectType,
                syncPacketClassName,
                null,
                -1,
                notifyTemplate,
                isTransient);
        if (keepEntryPacketValueInRedoLog) {
            // Removals keep a time to live of 0; otherwise it is the remaining milliseconds, e.g.
            // expiration 10000 at time 4000 gives 6000, and Long.MAX_VALUE is passed unchanged.
            long timeToLive = 0;
            if (!removedEntry) {
                timeToLive = (entry.m_ExpirationTime != Long.MAX_VALUE)
                        ? entry.m_ExpirationTime - SystemTime.timeMillis()
                        : entry.m_ExpirationTime;
            }

            boolean isFifoEnabled = (notifyTemplate != null) ? notifyTemplate.m_FifoTemplate : false;
            EntryPacket entryPacket = new EntryPacket(entry.m_ClassName,
                    uid, null, 0, 0, 0,
                    entry.m_FieldsValues,
                    entry.m_VersionID,
                    timeToLive,
                    isFifoEnabled,
                    entry.m_Transient,
                    false,
                    (short) 0);

            redoLogSyncPacket.setValue(entryPacket);

            // With a clustered external data source, removals and non-original-state writes also
            // get external data source event data from the type table of the entry's class.
            if ( _existsClusteredExternalDataSource ) {
                if (removedEntry  || !m_ReplicateOriginalState)   	 {
                    TypeTableEntry tte = (TypeTableEntry) m_Engine.m_Directory.getSafeTypeTable().get(entry.m_ClassName);
                    entryPacket.fillExternalDataSourceEvent( tte);
                }
            }
        }

        // Inserted with no source member and as an internal packet, so a fresh key is assigned
        // from m_RedoKey.
        insertSyncPacketIntoRedoLog(redoLogSyncPacket, notifyReplicator, null,false);

        //in sync replication the packet is also queued on the context
        if (m_Engine.isSyncReplicationEnabled() )
        {
            //the context gets its own clone that shares the packet's value and key
            SyncPacket syncPacketForContext = (SyncPacket) redoLogSyncPacket.clone();
            // The clone for the context is given the same value and the key assigned at insertion.
            syncPacketForContext.setValue(redoLogSyncPacket.getValue());
            syncPacketForContext.m_Key = redoLogSyncPacket.m_Key;
            context.addToSyncPacketsForSyncReplication(syncPacketForContext);
        }
        // This is the key assigned during insertion, not the -1 placeholder.
        return redoLogSyncPacket.m_Key;
    }

    public void initKey(long redoLogInitKey) {
        // Resets both counters together under the write lock so no insertion can interleave
        // between them.
        _WriteLock.lock();
        try {
            m_RedoKey.set(redoLogInitKey);
            m_ActualRedoKey.set(redoLogInitKey);
        }
        finally {
            _WriteLock.unlock();
        }

    }
    /**
     * Default overflow handling drops the oldest packet from the log's own list; the list argument
     * is not used.
     */
    public static class RemoveFirstRedoLogEvictionPolicy implements RedoLogEvictionPolicy {

        public SyncPacket handleRedoLogOverFlow( MemoryRedoLog redoLog, List<SyncPacket> syncPackets) {
            return redoLog.m_RedoFile.removeFirst();
        }
    }

    /**
     * @param redoLogSyncPacket the sync packet to add to the redo log.
     * @param notifyReplicator whether to notify the replicator of the update.
     * @param sourceSpaceMemberName is the source space of this sync packet
     * @param externalPacket is an external packet
     *
     */
    public void insertSyncPacketIntoRedoLog(SyncPacket redoLogSyncPacket, boolean notifyReplicator,
                                            String sourceSpaceMemberName, boolean externalPacket) {
        // Key assignment, append and eviction happen under the write lock, keeping m_RedoFile in
        // key order.
        _WriteLock.lock();

        try
        {
            // An external packet keeps the key it arrived with, and m_RedoKey jumps to it; an
            // internal one takes the next counter value.
            if ( externalPacket)
            {
                m_RedoKey.set(redoLogSyncPacket.m_Key);
            }
            else {
                redoLogSyncPacket.m_Key = m_RedoKey.incrementAndGet();
            }
            m_ActualRedoKey.set(redoLogSyncPacket.m_Key);
            // The first packet put into an empty log becomes the lowest key.
            if (m_LowestRedoKey == 0)
                m_LowestRedoKey = m_ActualRedoKey.get();
            m_RedoFile.addLast(redoLogSyncPacket);
            // Runs once the size goes one over capacity; the lowest key is re-read from the new
            // head. Example: capacity 3 holding keys 5..7, appending 8 evicts 5 and the lowest
            // becomes 6.
            if (MAX_REDO_LOG_CAPACITY != -1 && m_RedoFile.size() > MAX_REDO_LOG_CAPACITY) {

                //first will always be lowest redolog key
                SyncPacket removedSyncPacket = this._evictionPolicy.handleRedoLogOverFlow(this, m_RedoFile);
                m_LowestRedoKey = m_RedoFile.getFirst().m_Key;

                if ( _logger.isLoggable(Level.FINE))
                {
                    _logger.fine("Reached max RedoLog capacity: " + MAX_REDO_LOG_CAPACITY + " for " + this.m_OwnMemberName + " member. Removed redoLogKey" + removedSyncPacket.m_Key + " UID: " + removedSyncPacket.m_UID);
                }
            }

            // packets received from a source member are confirmed on its behalf
            if (m_Engine.m_Replicator.redoLogIsManagedForAsyncTargets() && sourceSpaceMemberName != null)
                handleConfirmedSyncPackets(sourceSpaceMemberName, m_RedoKey.get(), false);
        }
        finally
        {
            _WriteLock.unlock();
        }

        //notify the replicator outside the lock
        if ( notifyReplicator )
            m_Engine.m_Replicator.redoLogUpdated(1);

    }

    /**
     * Adds a replication packet without entry to the redo log memory storage.
     *
     * @param opCode           replication operation type.
     * @param uid              entry uid.
     * @param notifyReplicator whether to notify the replicator of the update.
     * @param objectType       object type.
     * @param className        class name.
     * @param context          storage adapter context.
     * @return the unique key of the packet in the redo log, -1 to indicate that
     *         no packet has been stored.
     **/
    public long writeToRedoLog(ReplicationOperationType opCode,
                               String uid, boolean notifyReplicator, int objectType,
                               String className,
                               StorageAdapterContext context) {

        return writeToRedoLog(opCode, uid, notifyReplicator, objectType, className, null, context, null);
    }

    /**
     * Returns up to num sync packets starting at the given key.
     */
    public List<SyncPacket> getSyncPacketsFromRedoLog(long startKey, int num,
                                                      long lastConfirmedTransientKey, boolean asyncTarget) {
        // Returns null when closed, when the replicator is a backup, when startKey is past the
        // last inserted key, or when the log is empty.
        if (m_Closed || m_Engine.m_Replicator.isBackup() )
            return null;

        _ReadLock.lock();
        try
        {
            long startIndex;
            int i;
            if (startKey > m_ActualRedoKey.get() || m_RedoFile.isEmpty() ) return null;

            // -1 means start at the head; otherwise the index is the offset from the lowest key.
            // Example: lowest 100 and startKey 103 give index 3.
            startIndex = startKey == -1 ? 0 : startKey - m_LowestRedoKey;
            // Caps the batch at the smallest confirmation of the members returned by
            // getSyncReplMembers, only for an async target when not all targets are sync;
            // Long.MAX_VALUE means no cap.
            long lastConfirmedKey = Long.MAX_VALUE;

            //get confirmations only for async targets
            if (!m_Engine.m_Replicator.isAllTargetsAreSyncReplication() &&  asyncTarget )
            {
                List<String> targets = m_Engine.m_Replicator.getSyncReplMembers();
                if (targets.size() > 0 )
                {
                    for (String target : targets)
                    {
                        lastConfirmedKey = Math.min(getLastConfirmedRedoKey(target, false), lastConfirmedKey);
                    }
                }
            }

            SyncPacketList outList = new SyncPacketList();

            // A negative index means the requested packets were already removed from the head;
            // with a capacity set, a DISCARD event carrying the lowest key is sent first, then
            // reading starts at the head.
            if (startIndex < 0)
            {
                if (MAX_REDO_LOG_CAPACITY != -1 )
                {
                    RedoLogCapacityEvent cleanedRLE = new RedoLogCapacityEvent();
                    cleanedRLE.m_OpCode = ReplicationOperationType.DISCARD;
                    cleanedRLE.m_Key = m_LowestRedoKey;
                    outList.add(cleanedRLE);
                }
                startIndex = 0;
            }

            ListIterator<SyncPacket> li= m_RedoFile.listIterator((int)startIndex);

            // Collects up to num packets, stopping early at the end of the list or at the first
            // packet above the cap.
            for (i=0;i < num; i++)
            {
                if (!li.hasNext()) return outList;


                SyncPacket syncPacket = li.next();

                if (syncPacket.m_Key > lastConfirmedKey) return outList;

                // A clone is returned so changing its op code leaves the logged packet intact.
                SyncPacket clonedPacket = (SyncPacket) syncPacket.clone();

                // Transient packets already confirmed at or below lastConfirmedTransientKey are
                // sent as DISCARD instead of their real operation.
                if (clonedPacket.isTransient() && clonedPacket.m_Key <= lastConfirmedTransientKey )
                    clonedPacket.m_OpCode = ReplicationOperationType.DISCARD;

                outList.add(clonedPacket);
            }
            return outList;
        }
        finally
        {
            _ReadLock.unlock();
        }

    }

    // Returns last redo key confirmed by destination.
    public long getLastConfirmedRedoKey(String targetSpaceMember, boolean transientOnly) {
        // An unknown member raises an exception; the chosen key field is then read under
        // m_ConfirmsSync.
        RedoConfirmation redoConfirmation = this.m_redoConfirmation.get(targetSpaceMember);

        if (redoConfirmation == null)
            throw new ReplicationInternalSpaceException ("An attempt to get last confirm key failed. TargetSpace: [" + targetSpaceMember +
                    "] is not part of the Cluster: [" + m_Engine.m_ClusterPolicy.m_ClusterName + "]");

        synchronized (m_ConfirmsSync)
        {
            if (!transientOnly)
                return redoConfirmation.m_LastKeyConfirmed;

            return redoConfirmation.m_LastTransientKeyConfirmed;
        }
    }

    public RedoConfirmation getRedoConfirmation(String spaceMemberName) {
        // A known member gets a copy made under m_ConfirmsSync, so later updates do not show
        // through. For a mirror service an unknown member is registered with zero keys and the
        // stored record itself is returned; otherwise null is returned.
        RedoConfirmation redoConfirmation = m_redoConfirmation.get(spaceMemberName);
        if ( redoConfirmation != null  )
        {
            synchronized (m_ConfirmsSync)
            {
                redoConfirmation = new RedoConfirmation(redoConfirmation);
            }
        }
        else
        {
            if (m_Engine.isMirrorService()) {
                redoConfirmation = new RedoConfirmation(spaceMemberName, 0, 0);
                m_redoConfirmation.put(spaceMemberName, redoConfirmation);

                if ( _logger.isLoggable(Level.INFO) ) {
                    _logger.info("\nJoined new [" + spaceMemberName + "] member to the " + m_OwnMemberName + " Mirror Service.\n");
                }
            }
        }
        return redoConfirmation;
    }

    public void updateLastPacketProcessed(String spaceMemberName, long lastKeyProcessed) {

        if (m_Closed) return;

        // An unknown member is ignored if it left, rejected if this is not a mirror service, and
        // registered with lastKeyProcessed if it is.
        RedoConfirmation redoConfirmation = m_redoConfirmation.get(spaceMemberName);
        if (redoConfirmation == null)
        {
            if (!m_Engine.isMirrorService()) {
                if ( m_RemovedMembers.containsKey(spaceMemberName) ) return;
                throw new IllegalArgumentException("Unexpected behavior. [" + spaceMemberName + "] member made an attempt to connect to [" + m_OwnMemberName + "]. " +
                        "This member [" + spaceMemberName + "] is not part of the cluster [" + m_Engine.m_ClusterPolicy.m_ClusterName + "]. Check cluster schema.");
            }

            redoConfirmation = new RedoConfirmation(spaceMemberName, lastKeyProcessed, 0);
            m_redoConfirmation.put(spaceMemberName, redoConfirmation);

            if ( _logger.isLoggable(Level.INFO) ) {
                _logger.info("\nJoined new [" + spaceMemberName + "] member to the " + m_OwnMemberName + " Mirror Service.\n");
            }
        }
        synchronized (m_ConfirmsSync)
        {
            redoConfirmation.m_LastKeyProcessed = lastKeyProcessed;
        }

    }

    // Handles replication confirmations.
    public void handleConfirmedSyncPackets(String spaceMemberName, long lastKeyConfirmed, boolean initRedoKey) throws InternalSpaceException
    {
        if ( _logger.isLoggable(Level.FINER) )
        {
            _logger.finer("source: [" + this.m_OwnMemberName
                    + "] got confirmation from target space: [" + spaceMemberName
                    + "] for key [" + lastKeyConfirmed + "]");
        }

        if (m_Closed)
            return;

        RedoConfirmation redoConfirmation = m_redoConfirmation.get(spaceMemberName);
        if (redoConfirmation == null)
        {
            if ( m_RemovedMembers.containsKey(spaceMemberName) ) return;

            throw new RuntimeException( "space member " + spaceMemberName + " does not appear in the redoconfirmation of "
                    + this.m_OwnMemberName);
        }

        // With initRedoKey and a confirmation past the current key, both counters are raised to
        // the confirmed key; if the compare-and-set loses a race, the key is re-read and raised
        // only if still lower.
        long currentRedoKey = m_ActualRedoKey.get();
        if (initRedoKey && lastKeyConfirmed > currentRedoKey)
        {
            _WriteLock.lock();
            boolean success = m_ActualRedoKey.compareAndSet(currentRedoKey, lastKeyConfirmed);
            if (success)
                m_RedoKey.set(lastKeyConfirmed);
            if (!success) {
                //the actual key changed meanwhile, so only raise it if the confirmed key is still greater
                currentRedoKey = m_ActualRedoKey.get();

                if ( currentRedoKey < lastKeyConfirmed )
                {
                    m_RedoKey.set(lastKeyConfirmed);
                    m_ActualRedoKey.set(lastKeyConfirmed);
                }
            }
            _WriteLock.unlock();
        } else {
            // Outside initialization, a confirmation past the last inserted key is rejected.
            if ( currentRedoKey < lastKeyConfirmed  )
            {
                String message =  "key to confirm > current redo log key " +
                        "current=" + currentRedoKey  +
                        " key to confirm= "+ lastKeyConfirmed +
                        " for remote space " + spaceMemberName;
                _logger.info(message);
                throw new ReplicationInternalSpaceException(message);
            }
        }
        // Scans from the tail for the newest transient packet at or below the confirmed key,
        // stopping at the previous confirmation. Example: keys 10..15, previous 11, new 14,
        // transient packets 12 and 15: 15 is skipped as above 14, 14 and 13 are not transient, 12
        // is found.
        long lastTransientKeyConfirmed = -1;
        _ReadLock.lock();
        for( ListIterator<SyncPacket> reverseIter = m_RedoFile.listIterator(m_RedoFile.size()); reverseIter.hasPrevious();) {
            SyncPacket packet = reverseIter.previous();

            if (packet.m_Key <= redoConfirmation.m_LastKeyConfirmed)
                break;

            if (packet.m_Key <=  lastKeyConfirmed
                    && packet.isTransient())
            {
                lastTransientKeyConfirmed = packet.m_Key;
                break;
            }
        }
        _ReadLock.unlock();

        synchronized (m_ConfirmsSync)
        {
            // Returns without change when there are no confirmation records, or for a repeated
            // confirmation of the same key.
            if (m_redoConfirmation.isEmpty())
                return;

            if (lastKeyConfirmed == redoConfirmation.m_LastKeyConfirmed)
                return;

            redoConfirmation.m_LastKeyConfirmed = lastKeyConfirmed;
            // The transient confirmation only moves upward; -1 from the scan never lowers it.
            if (redoConfirmation.m_LastTransientKeyConfirmed < lastTransientKeyConfirmed)
                redoConfirmation.m_LastTransientKeyConfirmed = lastTransientKeyConfirmed;

            //if in initialization  reset the recovery limit counter
            if (lastKeyConfirmed == 0)
                m_redoDeleteUpTo = 0;
        }
    }

    // clean all packets up to the lowest confirmed key
    public void cleanRedoLog()
    {
        long redoDeleteUpTo;
        // Reads the lowest confirmation over all transmitted targets and returns unless it is
        // above the last cleanup mark, so each confirmed range is processed once.
        synchronized (m_ConfirmsSync)
        {
            redoDeleteUpTo = getMinimumConfirmedKeyFromRedoLog( false );
            if (m_redoDeleteUpTo >= redoDeleteUpTo)
                return;

            m_redoDeleteUpTo = redoDeleteUpTo;
        }


        _WriteLock.lock();
        try
        {
            // Nothing to remove when the confirmed key is below the head or the log is empty.
            if ( redoDeleteUpTo < m_LowestRedoKey)
                return;

            if (m_RedoFile.isEmpty())
                return;

            // Because keys are consecutive from the head, the count is confirmed minus lowest plus
            // one. Example: lowest 100 and confirmed 104 remove keys 100 to 104, five packets.
            long numOfDeletes = redoDeleteUpTo - m_LowestRedoKey + 1;
            for (long i = 0;i < numOfDeletes;i++ )
                m_RedoFile.removeFirst();
            // An emptied log resets the lowest key to 0 so the next insertion sets it again.
            if (m_RedoFile.isEmpty()) {
                m_LowestRedoKey = 0;
            }
            else
                m_LowestRedoKey = m_RedoFile.getFirst().m_Key;

        }
        finally
        {
            _WriteLock.unlock();
        }
    }

    public void handleConfirmedTransientSyncPackets(String spaceMemberName, long upToKey){

        // Unknown members are ignored if they left and rejected otherwise.
        RedoConfirmation redoConfirmation = m_redoConfirmation.get(spaceMemberName);
        if (redoConfirmation == null)
        {
            if ( m_RemovedMembers.containsKey(spaceMemberName) ) return;
            throw new RuntimeException("space member " + spaceMemberName +
                    " does not appear in the redoconfirmation of " + this.m_OwnMemberName);
        }

        //look for last transient packet less or equal upToKey
        long upToTransientKey = -1;
        _WriteLock.lock();
        // The log is in key order, so after the full scan this holds the highest transient key not
        // above upToKey, or -1 if there is none.
        for (SyncPacket packet: m_RedoFile){
            if (packet.m_Key <= upToKey && packet.isTransient())
                upToTransientKey = packet.m_Key;

        }
        _WriteLock.unlock();
        synchronized (m_ConfirmsSync)
        {
            // Updated only when a transient packet was found.
            if (upToTransientKey != -1)
                redoConfirmation.m_LastTransientKeyConfirmed = upToTransientKey;
        }
    }

    public long getMinimumConfirmedKeyFromRedoLog(boolean ofAllAsyncTargets)
    {
        // Minimum confirmation over members that have a transmission policy, also skipping sync
        // targets when ofAllAsyncTargets is set; returns 0 when none qualify. Example: B at 40 and
        // C at 25 give 25.
        long min = 0;
        boolean firstElement = true;
        for ( RedoConfirmation conf : this.m_redoConfirmation.values() ) {
            ReplicationTransmissionPolicy policy =
                    this.m_TransmissionPolicies.get( conf.m_SpaceMemberName );

            if ( policy == null )
                continue;

            //optionally ignore sync replication targets
            if (ofAllAsyncTargets && policy.isSyncReplication())
                continue;
            if ( conf.m_LastKeyConfirmed < min || firstElement)
            {
                min = conf.m_LastKeyConfirmed;
                firstElement = false;
            }
        }

        return min;
    }
    //shutdown the redo log
    public void close()
    {
        // Makes writes, batch reads, progress reports and confirmations return early from here on.
        m_Closed = true;
        if ( _logger.isLoggable(Level.FINE) ) _logger.fine("Memory RedoLog closed successfully.");
    }

    public void leaveReplicationGroup(String memberName,
                                      String replicationGroupName,
                                      boolean ownGroup)
    {
        // Removes the member as a target; if none remain, the log waits briefly and then clears
        // the packets, the actual key and the lowest key, while m_RedoKey keeps its value.
        synchronized (this.m_TransmissionPolicies)
        {
            this.m_TransmissionPolicies.remove(memberName);
            m_IsTransmission = !m_TransmissionPolicies.isEmpty();
            if (!this.m_IsTransmission)
            {
                try{Thread.sleep(TIME_TO_WAIT_FOR_TEMP_LOG_TO_CLEAN);}
                catch(Exception ex){}
                _WriteLock.lock();
                try
                {
                    this.m_RedoFile.clear();
                    this.m_ActualRedoKey.set(0);
                    m_LowestRedoKey = 0;
                }
                finally
                {
                    _WriteLock.unlock();
                }
            }
        }
        // Marking the member as removed makes its later confirmations return quietly instead of
        // failing.
        this.m_RemovedMembers.put(memberName,memberName);

        synchronized (m_ConfirmsSync)
        {
            this.m_redoConfirmation.remove( memberName );
        }
    }
    public void joinReplicationGroup(String memberName,
                                     ReplicationPolicy replPolicy,
                                     boolean ownGroup )
    {
        // A joining member starts with zero confirmed keys, so nothing is cleaned until it
        // confirms.
        synchronized (m_ConfirmsSync)
        {
            this.m_redoConfirmation.put( memberName , new RedoConfirmation(memberName, 0, 0));
        }

        synchronized (m_TransmissionPolicies)
        {
            ReplicationPolicy.ReplicationPolicyDescription replDescription =
                    replPolicy.m_ReplMemberPolicyDescTable.get (  m_OwnMemberName );

            // A default policy is added only if the member is listed in the group; an explicit
            // policy for this member as target then overrides or removes it.
            for ( String nextName: replPolicy.m_ReplicationGroupMembersNames)
            {
                if ( memberName.equals( nextName) )
                {
                    m_TransmissionPolicies.put( nextName,
                            new ReplicationTransmissionPolicy( m_OwnMemberName, nextName, replPolicy ) );
                    break;
                }
            }
            if ( replDescription.replTransmissionPolicies != null)
            {
                for (ReplicationTransmissionPolicy rtp: replDescription.replTransmissionPolicies)
                {
                    if ( rtp.m_SourceSpace.equals(m_OwnMemberName) &&
                            rtp.m_TargetSpace.equals(memberName)  )
                    {
                        if ( rtp.m_DisableTransmission )
                            m_TransmissionPolicies.remove(rtp.m_TargetSpace);
                        else
                            m_TransmissionPolicies.put(rtp.m_TargetSpace,rtp);

                        break;
                    }
                }
            }
            // The member is no longer treated as removed, and transmission is re-enabled if a
            // target now exists.
            this.m_RemovedMembers.remove(memberName);
            m_IsTransmission = !m_TransmissionPolicies.isEmpty();
        }

    }

    /**
     * @return the packet number of the latest packet in the mem redo log.
     */
    public long getLastPacketNumberFromRedoLog() {
        _ReadLock.lock();
        try
        {
            //in sync replication report the last assigned key rather than the actual one
            if (m_Engine.isSyncReplicationEnabled()) return m_RedoKey.get();

            return m_ActualRedoKey.get();
        }
        finally
        {
            _ReadLock.unlock();
        }
    }

    public int getRedoConfirmationSize()
    {
        return m_redoConfirmation.size();
    }

    public long getRedoKey() {
        return m_RedoKey.get();
    }

    public long incrementAndGetRedoKey() {
        // Advances both counters together and returns the new m_RedoKey; no packet is added to the
        // log.
        _WriteLock.lock();
        try
        {
            m_ActualRedoKey.incrementAndGet();
            return  m_RedoKey.incrementAndGet();
        }
        finally
        {
            _WriteLock.unlock();
        }

    }

}
