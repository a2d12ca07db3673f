package com.torvelio.support;

import com.torvelio.core.UnknownTypeException;
import com.torvelio.core.cluster.ReplicationPolicy;
import com.torvelio.core.cluster.ReplicationTransmissionPolicy;
import com.torvelio.core.cluster.Replicator;
import com.torvelio.core.cluster.SyncPacket;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Asynchronous unicast replication connector to a single target member.
 * When the transmission policy marks it as a mirror connector, it acts as the
 * mirror service connector and takes its bulk settings from the mirror configuration.
 */
public class ReplicationConnector extends ReplicationChannel
{
    /**
     * Starts at -1 and is always replaced by the value releaseSyncOnCommit returns, so each
     * release call gets the key from the previous release.
     */
    public long lastSyncKey = -1L;

    private static final Logger LOGGER = Logger.getLogger("com.mileren.core.cluster.replication");

    public ReplicationConnector(final Replicator replicator, final String sourceMemberName, final String targetMemberName,
                                final boolean reinitConnection, final int replicationMode, final ReplicationTransmissionPolicy transmissionPolicy,
                                final Replicator.ReplMemberInfo remoteMemberInfo, final ReplicationPolicy replicationPolicy)
            throws RemoteException
    {
        super(replicator, sourceMemberName, targetMemberName, reinitConnection, replicationMode, transmissionPolicy, remoteMemberInfo, replicationPolicy);
        String threadName = "ASyncUnicastReplicator";
        // A mirror connector takes its chunk size and interval settings from the mirror
        // configuration, overriding those set by the superclass.
        if (transmissionPolicy.isMirrorConnector()) {
            setExternalCacheLoaderConnected(true);
            // Set state attributes
            final ReplicationPolicy.MirrorServiceConfig mirrorConfig = replicationPolicy.getMirrorServiceConfig();
            this.replicationChunkSize       = mirrorConfig.bulkSize;
            this.replicationIntervalMillis  = mirrorConfig.intervalMillis;
            this.replicationIntervalOperations = mirrorConfig.intervalOpers;
            threadName = "Mirror Service Connector";
            if (LOGGER.isLoggable(Level.INFO))
                LOGGER.info(new StringBuffer().append("\n\t").append(threadName).append(" : Started ")
                        .append("\n\t\tSource space     : ").append(this.sourceMemberName)
                        .append("\n\t\tMirror URL  \t : ").append(mirrorConfig.serviceURL)
                        .append("\n\t\tBulkSize \t : ").append(mirrorConfig.bulkSize)
                        .append("\n\t\tIntervalMillis   : ").append(mirrorConfig.intervalMillis)
                        .append("\n\t\tIntervalOpers    : ").append(mirrorConfig.intervalOpers)
                        .append("\n").toString()
                );
        }

        // The thread name holds both member names, so each source-target pair gets its own name.
        setName(threadName + " " + sourceMemberName + "-" + targetMemberName);
    }


    /**
     * Replicates the given operations asynchronously to the target member.
     * On the first UnknownTypeException the operations are replaced by the full
     * sync events and the packets preceding the failing one are dropped before retrying.
     *
     * @return always true
     */
    public boolean replicate(OperationContext ctx, List replicatedOp, long operationGroupKey)
            throws Exception
    {
        //actual try to replicate
        boolean success = false;
        // Allows only one fallback to full sync per call; a second UnknownTypeException is
        // rethrown to the caller.
        boolean bFirstExc = false;
        // At most one successful send happens per call; notification and sync release run once,
        // after it, and then the loop ends.
        while (!success)
        {
            try
            {
                targetReplicator.replicateAsync(replicatedOp, sourceMemberName);
                success = true;
            } catch (Exception ex)
            {
                if (ex instanceof UnknownTypeException && !bFirstExc)
                //this space does not know about all the class
                {
                    // The target lacks some class, so the whole operation list is swapped for the
                    // full sync events.
                    replicatedOp = (List) retrieveFullSyncEvent(replicatedOp);
                    long lastKey = ((UnknownTypeException) ex).getCauseEvent().m_Key;
                    Iterator syncItems = replicatedOp.iterator();
                    SyncPacket syncPacket;
                    while (syncItems.hasNext())
                    {
                        syncPacket = (SyncPacket) syncItems.next();
                        // Drops packets keyed below the failing event and stops at the first key
                        // at or above it, so this assumes the sync list is ordered by key.
                        if (syncPacket.m_Key < lastKey)
                            syncItems.remove();
                        else break;
                    }
                    bFirstExc = true;
                    success = false;
                    continue;
                } else
                    throw ex;
            }

            // Reached only after a successful send; a failed send never reports replication for
            // this group key.
            replicator.spaceEngine.storage.handleConfirmedSyncPackets(
                    ctx,
                    targetMemberName,
                    operationGroupKey
            );
            if (transmissionPolicy.m_SyncOnCommit)
                lastSyncKey = replicator.releaseSyncOnCommit(operationGroupKey, replicationMode, lastSyncKey);

        }

        // Failures surface only as exceptions, so the return value carries no information.
        return true;
    }

    public void init(long operationGroupKey)
    {
        if (transmissionPolicy.m_SyncOnCommit)
            //need to release threads waiting for sync mode
            lastSyncKey = replicator.releaseSyncOnCommit(operationGroupKey, replicationMode, lastSyncKey);
    }

    /**
     * With a mirror connector the threshold is the mirror bulkSize; a chunk size of 0 or less
     * makes any list, even an empty one, count as enough.
     */
    public boolean isEnough(List replicatedOp) {
        return replicatedOp.size() >=  replicationChunkSize;
    }

}
