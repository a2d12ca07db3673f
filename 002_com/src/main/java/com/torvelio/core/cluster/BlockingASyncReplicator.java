/*
 * Sends batches of sync packets to one target through the target proxy's asynchronous call, then
 * confirms the batch to the cache manager. After an UnknownTypeException the batch is resent once
 * as full events. When the transmission policy is a mirror connector, the constructor takes chunk
 * size and interval settings from the mirror service config. isEnough compares a batch against
 * that chunk size. replicate and init report progress through m_LastSynced only when
 * sync-on-commit is set.
 */
package com.torvelio.core.cluster;

import com.torvelio.core.UnknownTypeException;
import com.torvelio.core.cache.Context;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Replicates batches of sync packets asynchronously to a single target member, or to the mirror
 * service when the transmission policy is a mirror connector.
 */
public class BlockingASyncReplicator
        extends AbstractReplicator {
    /**
     * Key last passed to syncPacketReplicatedSuccessfully, fed back on the next call as the
     * previous value; -1 until the first report.
     */
    protected long m_LastSynced = -1;
    private static final Logger _logger = Logger.getLogger("com.mileren.core.cluster.replication");

    public BlockingASyncReplicator(Replicator replicator,
                                   String sourceMemberName,
                                   String targetSpaceMemberName,
                                   boolean warmInit,
                                   int spaceNumber,
                                   ReplicationTransmissionPolicy replTransmissionPolicy,
                                   Replicator.ReplMemberInfo replMemberInfo,
                                   ReplicationPolicy replPolicy) {
        super(replicator, sourceMemberName, targetSpaceMemberName, warmInit, spaceNumber, replTransmissionPolicy, replMemberInfo, replPolicy);

        //get replication group parameter according to mirror / remote replication
        String replMechanismType = "ASyncUnicastReplicator";
        // Only the mirror case overwrites chunk size and the two interval settings here.
        if (replTransmissionPolicy.isMirrorConnector() == true) {
            setExternalDBReplicator(true);
            ReplicationPolicy.MirrorServiceConfig mirrorConfig = replPolicy.getMirrorServiceConfig();
            _replicationChunkSize = mirrorConfig.bulkSize;
            _replicationIntervalMillis = mirrorConfig.intervalMillis;
            _replicationIntervalOperations = mirrorConfig.intervalOpers;

            replMechanismType = "Mirror Service Connector";

            if (_logger.isLoggable(Level.INFO))
                _logger.info("\n\t" + replMechanismType + " : Started "
                        + "\n\t\tSource space     : " + _sourceSpaceMemberName
                        + "\n\t\tMirror URL  \t : " + mirrorConfig.serviceURL
                        + "\n\t\tBulkSize \t : " + mirrorConfig.bulkSize
                        + "\n\t\tIntervalMillis   : " + mirrorConfig.intervalMillis
                        + "\n\t\tIntervalOpers    : " + mirrorConfig.intervalOpers + "\n");
        }

        // The name joins the mechanism type with both member names, e.g. "ASyncUnicastReplicator
        // A-B".
        setName(replMechanismType + " " + sourceMemberName + "-" + targetSpaceMemberName);

    }//BlockingASyncReplicator

    protected boolean isAsyncTarget() {
        return true;
    }//isAsyncTarget

    @SuppressWarnings("unchecked")
    public boolean replicate(Context context,
                             List<SyncPacket> batch,
                             long lastKeyToProcess)
            throws Exception {
        boolean isRetransmitedOnce = false;
        // The loop runs at most twice: the first send, and one resend after an
        // UnknownTypeException; a second such exception is rethrown to the caller.
        while (true) {
            try {
                _targetSpaceReplicatorProxy.replicateAsync(batch,
                        _sourceSpaceMemberName,
                        _replPolicy.m_ReplicationGroupName,
                        _replicatonSessionID);

                break;
            } catch (UnknownTypeException ex) {
                if (!isRetransmitedOnce) {
                    isRetransmitedOnce = true;
                    // The batch is swapped for full events, then packets keyed below the failing
                    // packet are dropped. Example: keys 10, 11, 12 with the failure at 11 resend
                    // 11 and 12.
                    batch = retrieveFullSyncEvent(batch);
                    long lastProcessKey_message = ex.getCauseEvent().m_Key;

                    // resend only from the packet that caused the failure onwards
                    Iterator<SyncPacket> iter = batch.iterator();
                    while (iter.hasNext()) {
                        SyncPacket packet = iter.next();
                        if (packet.m_Key >= lastProcessKey_message)
                            break;

                        iter.remove();
                    }
                } else {
                    throw ex;
                }
            }//UnknownTypeException

        }//while

        //release the sync packets confirmed by the target
        m_Replicator.m_Engine.m_CacheManager.handleConfirmedSyncPackets(context, _targetSpaceMemberName,
                lastKeyToProcess, false);

        // Progress is reported only with sync-on-commit; the confirmation above happens either
        // way.
        if (_transmissionPolicy.m_SyncOnCommit)
            m_LastSynced = m_Replicator.syncPacketReplicatedSuccessfully(lastKeyToProcess, _spaceNumber, m_LastSynced);

        // Always true; a failed send leaves by exception before the packets are confirmed.
        return true;
    }//replicate

    /**
     * Reports the given key as replicated when sync-on-commit is enabled.
     */
    public void init(long lastReplicatedKey)
            throws Exception {
        if (_transmissionPolicy.m_SyncOnCommit)
            m_LastSynced = m_Replicator.syncPacketReplicatedSuccessfully(lastReplicatedKey, _spaceNumber, m_LastSynced);
    }

    /**
     * Example: with a chunk size of 500, a batch of 500 or more is enough to send.
     */
    public boolean isEnough(List syncEntriesbatch) {
        return (syncEntriesbatch.size() >= _replicationChunkSize);
    }
}//class
