/*
 * A storage adapter that holds no entries itself: reads, counts and iterators return null or 0,
 * and every change only appends a replication record to a MemoryRedoLog. internalInit builds that
 * redo log only for a mirror engine or when a replication policy is given, and
 * joinReplicationGroup can build it later. Records are written only when firstTimeInSpace is set,
 * and the redo key is handed back through the StorageAdapterContext, as one value or per index.
 * Separately, a non-null RedoConfirmation moves the sending member's last processed key forward.
 * Join and leave are serialized on m_ClusterConfigLock.
 */
package com.torvelio.core.sadapter;

import com.mileren.datasource.BulkItem;
import com.torvelio.kernel.lrmi.MarshObject;
import com.torvelio.core.EntryHolder;
import com.torvelio.core.JSpaceEngine;
import com.torvelio.core.NotifyTemplateHolder;
import com.torvelio.core.TemplateHolder;
import com.torvelio.core.XtnEntry;
import com.torvelio.core.cache.PEntry;
import com.torvelio.core.cluster.MemoryRedoLog;
import com.torvelio.core.cluster.RedoConfirmation;
import com.torvelio.core.cluster.RedoLogEvictionPolicy;
import com.torvelio.core.cluster.ReplicationOperationType;
import com.torvelio.core.cluster.ReplicationPolicy;
import com.torvelio.core.cluster.SyncPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.jini.core.transaction.server.ServerTransaction;

/**
 * StorageAdapter implementation. This intermediate class handles memory only space functionality. It
 * instantiates a MemoryRedoLog instance when the space is a mirror or has a replication policy.
 */
public class MemorySA implements IStorageAdapter {
    /**
     * Kept after init so joinReplicationGroup can build a redo log later on the same engine.
     */
    private JSpaceEngine m_Engine;
    /**
     * Null unless the engine is a mirror or a replication policy was given at init, or a join
     * created it; every method but shutDown uses it without a null check, so they need it to
     * exist.
     */
    private MemoryRedoLog m_RedoLog;
    /**
     * Guards join/leave of the replication group; it is only created when the engine has a cluster
     * policy, so those two methods need one.
     */
    private Object m_ClusterConfigLock;

    /**
     * Short form: passes no confirmations, initial key 0 and no eviction policy, so any redo log
     * built here comes from the two-argument constructor.
     */
    public void init(Properties props, JSpaceEngine engine, String spaceContainerName, String fullSpaceName,
            Map<ServerTransaction, XtnEntry> XtnTable, Map<String, XtnEntry> XtnIdtable, int initStatus,
            ReplicationPolicy replicationPolicy) throws SAException {
        internalInit(engine, replicationPolicy, null, 0, null);
    }

    /**
     * Full form: stored confirmations, a starting key and an eviction policy let the redo log
     * resume from earlier state.
     */
    public void init(Properties props, JSpaceEngine engine, String spaceContainerName, String fullSpaceName,
            Map<ServerTransaction, XtnEntry> xtnTable, Map<String, XtnEntry> xtnIdtable, int initStatus,
            ReplicationPolicy replicationPolicy, Map<String, RedoConfirmation> redoConfirmation, long initialRedoKey,
            RedoLogEvictionPolicy evictionPolicy) throws SAException {
        internalInit(engine, replicationPolicy, redoConfirmation, initialRedoKey, evictionPolicy);
    }

    private void internalInit(JSpaceEngine engine, ReplicationPolicy replicationPolicy,
            Map<String, RedoConfirmation> redoConfirmation, long initialRedoKey, RedoLogEvictionPolicy evictionPolicy) {
        m_Engine = engine;

        // With no replication policy, a mirror engine still gets a redo log, with a null policy
        // passed in.
        if (engine.isMirrorService() || replicationPolicy != null) {
            // The initial key and eviction policy are used only together with confirmations;
            // without them they are dropped.
            if (redoConfirmation != null)
                m_RedoLog = new MemoryRedoLog(engine, replicationPolicy, redoConfirmation, initialRedoKey,
                        evictionPolicy);
            else
                m_RedoLog = new MemoryRedoLog(engine, replicationPolicy);
        }
        if (m_Engine.m_ClusterPolicy != null)
            m_ClusterConfigLock = new Object();
    }

    /**
     * Resets the redo log's key counter; the context is not used, and a redo log must already
     * exist.
     */
    public void initRedoLog(StorageAdapterContext context, long initialRedoKey) {
        m_RedoLog.initKey(initialRedoKey);
    }

    /**
     * No adapter-specific context is built, so callers get null and must handle a missing context.
     */
    public StorageAdapterContext initContext(StorageAdapterContext context) throws SAException {
        return null;
    }

    public void closeContext(StorageAdapterContext context) throws SAException {
    }

    public void handleTypeTable(StorageAdapterContext context, String type, MarshObject obj, int operation)
            throws SAException {
    }

    public void handleXtnTable(StorageAdapterContext context, ServerTransaction XtnKey, MarshObject XtnObj,
            int operation, String filePosition) throws SAException {
    }

    /**
     * Both the record and the confirmation update are optional and independent: a call can append,
     * advance a remote member's key, do both, or do neither.
     */
    public void insertEntry(StorageAdapterContext context, EntryHolder entryHolder, boolean firstTimeInSpace,
            RedoConfirmation remoteKeyToProcess, String filePosition, long position) throws SAException {
        if (firstTimeInSpace) {
            // A NotifyTemplateHolder passed as an entry is logged as NOTIFY, and any other holder
            // as WRITE.
            boolean isNotify = (entryHolder instanceof com.torvelio.core.NotifyTemplateHolder);
            ReplicationOperationType operType = isNotify ? ReplicationOperationType.NOTIFY : ReplicationOperationType.WRITE;
            final long redoKey = m_RedoLog.writeToRedoLog(operType, entryHolder.m_UID, false, 1,
                    entryHolder.m_ClassName, entryHolder, context);
            // The key goes into the context so the caller can read it back with getMemoryRedoKey
            // after the call.
            if (context != null)
                context.setMemoryRedoKey(redoKey);

        }

        // Records how far the sending member's packets have been applied here; a replayed change
        // advances this without writing a new record.
        if (remoteKeyToProcess != null)
            m_RedoLog.updateLastPacketProcessed(remoteKeyToProcess.m_SpaceMemberName,
                    remoteKeyToProcess.m_LastKeyProcessed);
    }

    public void updateEntry(StorageAdapterContext context, EntryHolder updatedEntry, boolean firstTimeInSpace,
            RedoConfirmation remoteKeyToProcess, String filePosition) throws SAException {
        // Same pattern as insertEntry, always with operation type UPDATE.
        if (firstTimeInSpace) {
            final long redoKey = m_RedoLog.writeToRedoLog(ReplicationOperationType.UPDATE, updatedEntry.m_UID, false,
                    1, updatedEntry.m_ClassName, updatedEntry, context);
            if (context != null)
                context.setMemoryRedoKey(redoKey);

        }

        if (remoteKeyToProcess != null)
            m_RedoLog.updateLastPacketProcessed(remoteKeyToProcess.m_SpaceMemberName,
                    remoteKeyToProcess.m_LastKeyProcessed);
    }

    /**
     * A null flag array logs nothing and leaves the context untouched; entryHolders is indexed by
     * flag position, so it must be at least as long as the flags. There is no confirmation update
     * here.
     */
    public void insertEntries(StorageAdapterContext context, EntryHolder[] entryHolders, boolean[] firstTimeInSpace,
            String filePosition) throws SAException {
        if (firstTimeInSpace != null) {
            // The new key array starts as all -1, so skipped slots read -1. For example, flags
            // [true,false] give keys [k,-1].
            if (context != null)
                context.createMemoryRedoKeyArray(firstTimeInSpace.length);
            for (int i = 0; i < firstTimeInSpace.length; i++) {
                if (firstTimeInSpace[i]) {
                    final long redoKey = m_RedoLog.writeToRedoLog(ReplicationOperationType.WRITE,
                            entryHolders[i].m_UID, false, 1,
                            entryHolders[i].m_ClassName, entryHolders[i], context);
                    if (context != null)
                        context.setMemoryRedoKeyAt(i, redoKey);
                }
            }
        }
    }

    /**
     * The template travels as the trailing argument and the entry holder is null; the numeric
     * argument is 5 when the class name is null, otherwise 3. The returned key is not stored in
     * the context.
     */
    public void insertTemplate(StorageAdapterContext context, NotifyTemplateHolder templateInfo, boolean firstTimeInSpace,
            RedoConfirmation remoteKeyToProcess, String filePosition) throws SAException {
        if (firstTimeInSpace) {
            m_RedoLog.writeToRedoLog(ReplicationOperationType.NOTIFY, templateInfo.m_UID, false,
                    templateInfo.m_ClassName == null ? 5 : 3,
                    templateInfo.m_ClassName, null, context, templateInfo);

        }

        if (remoteKeyToProcess != null)
            m_RedoLog.updateLastPacketProcessed(remoteKeyToProcess.m_SpaceMemberName,
                    remoteKeyToProcess.m_LastKeyProcessed);
    }


    public EntryHolder getEntry(StorageAdapterContext context, Object uniqueId, String className, EntryHolder template)
            throws SAException {
        return null;
    }

    public void removeEntry(StorageAdapterContext context, EntryHolder entryHolder, boolean firstTimeInSpace,
            RedoConfirmation remoteKeyToProcess, String filePosition, boolean isTakeOnLeaseExpired) throws SAException {
        if (firstTimeInSpace) {
            // The flag chooses the record type, so an entry removed because its lease ran out
            // replicates differently from an explicit take.
            ReplicationOperationType operType =
                    isTakeOnLeaseExpired ? ReplicationOperationType.LEASE_EXPIRATION : ReplicationOperationType.TAKE;
            final long redoKey = m_RedoLog.writeToRedoLog(operType, entryHolder.m_UID, false,
                    1, entryHolder.m_ClassName, entryHolder, context);
            if (context != null)
                context.setMemoryRedoKey(redoKey);
        }

        if (remoteKeyToProcess != null)
            m_RedoLog.updateLastPacketProcessed(remoteKeyToProcess.m_SpaceMemberName,
                    remoteKeyToProcess.m_LastKeyProcessed);
    }

    public void removeTemplate(StorageAdapterContext context, NotifyTemplateHolder templateHolder,
            boolean firstTimeInSpace, RedoConfirmation remoteKeyToProcess, String filePosition) throws SAException {
        if (firstTimeInSpace) {
            // A removed template is always logged as LEASE_EXPIRATION, with the same 5/3 choice on
            // class name as insertTemplate.
            m_RedoLog.writeToRedoLog(ReplicationOperationType.LEASE_EXPIRATION, templateHolder.m_UID, false,
                    templateHolder.m_ClassName == null ? 5 : 3,
                    templateHolder.m_ClassName, null, context, templateHolder);
        }

        if (remoteKeyToProcess != null)
            m_RedoLog.updateLastPacketProcessed(remoteKeyToProcess.m_SpaceMemberName,
                    remoteKeyToProcess.m_LastKeyProcessed);
    }

    public void insertSyncPacketToRedoLog(SyncPacket syncPacket, String sourceSpaceMemberName, boolean processReplication) {
        // Argument order differs from the log's own method, and the last flag is always true here.
        m_RedoLog.insertSyncPacketIntoRedoLog(syncPacket, processReplication, sourceSpaceMemberName, true);
    }

    public ISAdapterIterator makeClassTableIter(StorageAdapterContext context) throws SAException {
        return null;
    }


    public ISAdapterIterator makeXtnTableIter(StorageAdapterContext context) throws SAException {
        return null;
    }

    public ISAdapterIterator makeTemplatesIter(StorageAdapterContext context) throws SAException {
        return null;
    }

    public ISAdapterIterator makeEntriesIter(StorageAdapterContext context, TemplateHolder template, long fromSCN,
            long fromRenewExpiration, String[] classNames, boolean countIteratorForMultipleOperation)
            throws SAException {
        return null;
    }

    public ISAdapterIterator makeExprEntriesIter(StorageAdapterContext context, List connStack) throws SAException {
        return null;
    }

    public ISAdapterIterator makeUnderXtnEntriesIter(StorageAdapterContext context, ServerTransaction xtnKey, int opCode)
            throws SAException {
        return null;
    }

    public void removeXtnRelatedInfo(StorageAdapterContext context, ServerTransaction xtnKey, String filePosition)
            throws SAException {
    }

    /**
     * Returns -1 when the flags are null or the list is empty; otherwise it returns the key of the
     * last record written, or -1 if no entry qualified. For example, flags [true,false,true] with
     * both flagged entries eligible fill slots 0 and 2, leave slot 1 at -1, and return the key for
     * slot 2.
     */
    public long prepare(StorageAdapterContext context, ServerTransaction key, ArrayList entries, boolean alwaysPrepared,
            boolean[] xtnEntriesUnderXtnFirstTimeFlags, MarshObject xtnEntrySerialized, int xtnEntryOperation,
            boolean singleParticipant, String filePosition) throws SAException {
        long key_uid = -1;
        if (xtnEntriesUnderXtnFirstTimeFlags == null)
            return key_uid;

        int size = entries.size();
        if (size == 0)
            return key_uid;

        if (context != null)
            context.createMemoryRedoKeyArray(size);
        int i = 0;

        for (; i < size; i++) {
            // List items are cast to PEntry; an item of any other type throws ClassCastException.
            PEntry entry = (PEntry) entries.get(i);
            EntryHolder eHolder = entry.m_EntryHolder;
            // A missing holder is skipped, and its slot keeps -1.
            if (eHolder == null)
                continue;
            // log only entries still locked by this transaction
            if (xtnEntriesUnderXtnFirstTimeFlags[i] && !eHolder.m_Deleted
                    && !(eHolder.getWriteLockTransaction() == null)
                    && eHolder.getWriteLockTransaction().equals(key)) {
                // The lock operation code picks the record: 1 gives WRITE, 7 gives UPDATE, and any
                // other value gives TAKE.
                switch (eHolder.m_WriteLockOperation) {
                    case 1:
                        key_uid = m_RedoLog.writeToRedoLog(ReplicationOperationType.WRITE, eHolder.m_UID, false,
                                1, eHolder.m_ClassName, eHolder, context);
                        break;
                    case 7:
                        key_uid = m_RedoLog.writeToRedoLog(ReplicationOperationType.UPDATE, eHolder.m_UID, false,
                                1, eHolder.m_ClassName, eHolder, context);
                        break;
                    default:
                        key_uid = m_RedoLog.writeToRedoLog(ReplicationOperationType.TAKE, eHolder.m_UID, false,
                                1, eHolder.m_ClassName, eHolder, context);
                }

                if (context != null)
                    context.setMemoryRedoKeyAt(i, key_uid);

            }
        }// for (;i<size;i++)
        return key_uid;
    }


    public void commit(StorageAdapterContext context, ServerTransaction xtnKey, String filePosition, boolean onePhase)
            throws SAException {
    }

    public void rollback(StorageAdapterContext context, ServerTransaction xtnKey, String filePosition, boolean onePhase)
            throws SAException {
    }

    public void extendLeasePeriod(StorageAdapterContext context, long expiration, String uid, String className,
            int sentOperType, boolean firstTimeInSpace, RedoConfirmation remoteKeyToProcess, String filePosition,
            boolean isTransient) throws SAException {
        // sentOperType is passed through as the log's numeric argument, and isTransient is
        // forwarded so the log can treat the record as transient.
        if (firstTimeInSpace) {
            final long redoKey = m_RedoLog.writeToRedoLog(ReplicationOperationType.EXTEND_LEASE, uid, false, sentOperType,
                    className, context, isTransient);
            if (context != null)
                context.setMemoryRedoKey(redoKey);
        }

        if (remoteKeyToProcess != null)
            m_RedoLog.updateLastPacketProcessed(remoteKeyToProcess.m_SpaceMemberName,
                    remoteKeyToProcess.m_LastKeyProcessed);
    }

    public int count(StorageAdapterContext context, TemplateHolder template, String[] classesNames) throws SAException {
        return 0;
    }

    public RedoConfirmation getRedoConfirmation(StorageAdapterContext context, String spaceMemberName) {
        return m_RedoLog.getRedoConfirmation(spaceMemberName);
    }

    public List<SyncPacket> getSyncPacketsFromRedoLog(StorageAdapterContext context, long startKey, int batchSize,
            long lastTransientConfirmedKey, boolean targetIsAsync) throws SAException {
        return m_RedoLog.getSyncPacketsFromRedoLog(startKey, batchSize, lastTransientConfirmedKey, targetIsAsync);
    }

    public void handleConfirmedSyncPackets(StorageAdapterContext context, String spaceMemberName, long lastConfirmedKey,
            boolean lastConfirmationLogFullErrorPacket) throws SAException {
        m_RedoLog.handleConfirmedSyncPackets(spaceMemberName, lastConfirmedKey, lastConfirmationLogFullErrorPacket);
    }

    public void updateLastPacketProcessed(StorageAdapterContext context, String spaceMemberName, long lastPacketProcessed,
            boolean firstTimeInSpace, String filePosition, boolean shouldReplicate) throws SAException {
        // When firstTimeInSpace is set, 0 is recorded in place of the given packet number;
        // shouldReplicate is ignored.
        m_RedoLog.updateLastPacketProcessed(spaceMemberName, (firstTimeInSpace) ? 0 : lastPacketProcessed);
    }

    public void leaveReplicationGroup(StorageAdapterContext context, String memberName, String sourceLookup,
            boolean shouldUpdate) throws SAException {
        // Holding the shared lock keeps a leave from running alongside a join that may be creating
        // the redo log.
        synchronized (m_ClusterConfigLock) {
            m_RedoLog.leaveReplicationGroup(memberName, sourceLookup, shouldUpdate);
        }

    }

    public void joinReplicationGroup(StorageAdapterContext context, String memberName, ReplicationPolicy replicationPolicy,
            boolean shouldUpdate) throws SAException {
        synchronized (m_ClusterConfigLock) {
            // A space with no redo log at init gets one on its first join, built with the joining
            // member's policy.
            if (m_RedoLog == null)
                m_RedoLog = new MemoryRedoLog(m_Engine, replicationPolicy);
            m_RedoLog.joinReplicationGroup(memberName, replicationPolicy, shouldUpdate);
        }

    }

    public String getLogFilePosition(StorageAdapterContext context) throws SAException {

        return null;


    }

    public void updateLogFilePosition(StorageAdapterContext context, String value) throws SAException {

    }

    public void handleEnabledFifoClass(StorageAdapterContext context, String className, boolean enable)
            throws SAException {

        // DO NOTHING

    }

    public long getReplicationFifoPosition(StorageAdapterContext context, long redologLastPacketNumber)
            throws SAException {
        // Only -1 yields a fresh key, taken from incrementAndGetRedoKey; any other value returns
        // -1 without touching the log.
        if (redologLastPacketNumber == -1) {
            return m_RedoLog.incrementAndGetRedoKey();
        }
        return -1;
    }

    public void shutDown() throws SAException {
        // The only method that allows a missing redo log, so shutdown works on a space that never
        // replicated.
        if (m_RedoLog != null)
            m_RedoLog.close();
    }

    public void dropClass(StorageAdapterContext context, String className) throws SAException {

        // DO NOTHING

    }

    public long getLastPacketNumberFromRedoLog() throws SAException {
        return m_RedoLog.getLastPacketNumberFromRedoLog();
    }

    public long getMinimumConfirmedKeyFromRedoLog(boolean getFromAllAsyncTargets) throws SAException {
        return m_RedoLog.getMinimumConfirmedKeyFromRedoLog(getFromAllAsyncTargets);
    }

    public void cleanRedoLog(StorageAdapterContext context, String spaceMember, long redoKeyToKeepFrom, boolean onlyTransient)
            throws SAException {
        // In the full path, packets up to the key are first marked confirmed for the member, then
        // confirmed packets are purged. The transient path only marks transient confirmations and
        // purges nothing.
        if (!onlyTransient) {
            m_RedoLog.handleConfirmedSyncPackets(spaceMember, redoKeyToKeepFrom, false);
            clearConfirmedSyncPacketsFromRedoLog(context);
        } else
            m_RedoLog.handleConfirmedTransientSyncPackets(spaceMember, redoKeyToKeepFrom);
    }

    public void clearConfirmedSyncPacketsFromRedoLog(StorageAdapterContext context) throws SAException {
        m_RedoLog.cleanRedoLog();
    }

    public void bulkOperations(StorageAdapterContext context, List<BulkItem> bulkItems,
                               RedoConfirmation remoteKeyToProcess) throws SAException {
        // Bulk items are never logged; only the remote member's last processed key moves, and
        // unlike the other methods remoteKeyToProcess must not be null.
        m_RedoLog.updateLastPacketProcessed(remoteKeyToProcess.m_SpaceMemberName, remoteKeyToProcess.m_LastKeyProcessed);
    }

    public long getLastConfirmedRedoKey(String spaceMember, boolean inSync) {
        return m_RedoLog.getLastConfirmedRedoKey(spaceMember, inSync);
    }

    @Override
    public boolean isNoRedoConfirmations() {
        // True when the redo log tracks no confirmations from any member.
        return m_RedoLog.getRedoConfirmationSize() == 0;
    }

    public long getRedoKey() {
        return m_RedoLog.getRedoKey();
    }

}
