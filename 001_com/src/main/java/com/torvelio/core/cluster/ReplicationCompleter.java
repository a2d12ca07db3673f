package com.torvelio.core.cluster;

import com.torvelio.core.UnknownTypeException;
import com.torvelio.core.cluster.sync_replication.IHeartBeatHandler;
import com.torvelio.core.cluster.sync_replication.ISyncReplication;
import com.torvelio.core.cluster.sync_replication.ISyncReplicationEventControler;
import com.torvelio.core.cluster.sync_replication.MissedSequencePacketException;
import com.torvelio.core.cluster.sync_replication.SyncReplicationClosedException;
import com.torvelio.core.cluster.sync_replication.TodoQueueInitException;
import com.torvelio.core.exception.SpaceUnavailableException;
import com.torvelio.kernel.time.SystemTime;
import com.torvelio.support.OperationContext;
import com.torvelio.support.ReplicationChannel;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.space.InternalSpaceException;

public class ReplicationCompleter extends ReplicationChannel implements IHeartBeatHandler,
        ISyncReplicationEventControler {
    /**
     * Upper bound on packets read per readPackets call; for example 2500 pending packets are read
     * as a chunk of 1000.
     */
    public final static int MAX_CHUNK_SIZE = 1000;

    /**
     * Highest unconsumed key the target reported in a heartbeat; it is only ever raised, and
     * fireHeartBeatStatus compares it with the next report.
     */
    public long lastUnConsumedKey = -1L;
    /**
     * Volatile because readPackets reads it without holding lock while heartbeats and
     * setLastSentEvent raise it under lock.
     */
    public volatile long lastKeyProcessed = -1L;

    // completion section
    public long lastMissedKeyReceived = -1L;
    /**
     * Highest key sent while acknowledgements arrive by heartbeat; setLastSentEvent raises it only
     * in that mode.
     */
    public long lastSentKey = -1L;
    /**
     * True while a completion range ending at lastMissedKeyReceived is still open;
     * checkForcedCompletion clears it once that key is confirmed.
     */
    public boolean forced;
    /**
     * Set when a forced range has been fully confirmed; nothing in this class resets it.
     */
    public boolean forcedCompletionDone;
    /**
     * Guards lastKeyProcessed, lastUnConsumedKey, lastSentKey, lastMissedKeyReceived and the
     * forced flags across replication and heartbeat calls.
     */
    final public Object lock = new Object();

    public long sessionId;
    private IHeartBeatHandler heartBeatHandler;
    /**
     * Set at init and on every heartbeat; startFinderReport measures the heartbeat timeout from
     * it.
     */
    public volatile long lastHeartBeatTime;
    private static final Logger logger3 = Logger.getLogger("com.mileren.core.cluster.sync_replication");

    public ReplicationCompleter(Replicator replicator, String srcMember, String targetMember, boolean syncReplication,
                                ReplicationTransmissionPolicy replicationTransmissionPolicy,
                                Replicator.ReplMemberInfo tmi,
                                ReplicationPolicy replPolicy) throws RemoteException {
        super(replicator, srcMember, targetMember, syncReplication, -1,
                replicationTransmissionPolicy, tmi, replPolicy);
        setName("ReplicationCompleter-" + srcMember + "-" + targetMember);
        // This interval also serves as the heartbeat timeout in startFinderReport.
        replicationIntervalMillis = replPolicy.m_SyncReplPolicy.getAsyncIntervalToCheck();
        // The handler is exported only for async or one-way replication; a non-null handler
        // switches on acknowledgement mode, which changes how setLastSentEvent records keys and
        // enables the heartbeat timeout.
        if (!replicationTransmissionPolicy.isSyncReplication() || replicationTransmissionPolicy.isOneWayReplication()) {
            this.heartBeatHandler = (IHeartBeatHandler) this.replicator.spaceEngine.stubHandler.exportObject(this);
        }
    }

    public void init(long initKey)
            throws Exception {
        this.lastKeyProcessed = initKey;

        // The session id is sent with each replicate call to the target.
        this.sessionId = replicator.protocolAdaptor.getCreationTime();
        ((ISyncReplication) targetReplicator).setTodoQueueInitKey(sourceMemberName, initKey + 1, sessionId);
        if (heartBeatHandler != null) {
            targetReplicator.setHeartBeatHandler(sourceMemberName, heartBeatHandler);
            // Starts the heartbeat clock now; left at 0, the first startFinderReport would see an
            // elapsed time far above the interval and drop the connection.
            lastHeartBeatTime = SystemTime.timeMillis();
        }
        // An initKey of 0 skips the gap check.
        if (initKey != 0L) {
        /*
         * check if there is a hole between initKey and the last redo log key and complete it
		 */
            long logLastRedoKey = replicator.spaceEngine.storage.getLastPacketNumber(cacheContext);
            if (logger3.isLoggable(Level.FINE))
                logger3.fine("ReplicationCompleter-" + sourceMemberName + " ON_INIT. LastKeyProcessed by target: " + initKey + " LastSourceRedoLogKey: "
                        + logLastRedoKey + " hmmmm... need to complete: " + (logLastRedoKey - initKey) + " events.");
            // For example initKey 40 and last redo key 55 force completion up to 55, leaving 15
            // packets to send.
            if (logLastRedoKey > 0 && logLastRedoKey > initKey)
                forceMissedCompletion(logLastRedoKey);
        }
        if (logger3.isLoggable(Level.FINE))
            logger3.fine("ReplicationCompleter-" + sourceMemberName + " initialized replication session : " + sessionId);
    }

    @Override
    public final boolean isEnough(List packets) {
        // Always true: any packet list is enough.
        return true;
    }

    public final boolean isReceiveAckReplication() {
        // True only when the constructor exported a heartbeat handler.
        return heartBeatHandler != null;
    }

    public boolean startFinderReport() {
        // Without acknowledgement mode there is no heartbeat to check, so this always returns
        // true.
        if (isReceiveAckReplication()) {
            // check last incoming heartbeat.
            long ts = SystemTime.timeMillis();
            // More than replicationIntervalMillis from last incoming heartbeat - restore connection with target space.
            if ((ts - lastHeartBeatTime) > replicationIntervalMillis) {
                if (logger3.isLoggable(Level.INFO))
                    logger3.info("\nReplicator: [" + sourceMemberName
                            + "] hasn't received heartbeat from " +
                            "[ target space: " + targetMemberName + "] within " + replicationIntervalMillis + " ms. \n"
                            + "Connection with target space will be reestablished.");
                // Marks the channel disconnected; for example, with a 5000 ms interval and the
                // last heartbeat 6000 ms ago, this branch runs and readPackets returns null.
                setConnected(false);
                return false;
            }
        }

        return true;
    }

    @Override
    public List readPackets(OperationContext cacheContext, int bulkSize)
            throws Exception {
        if (!startFinderReport())
            return null;

        // Snapshot of the volatile key, so the confirmation and the pending count below work from
        // one value.
        long lastKeyToProcess = lastKeyProcessed;
        int pendingEventsCount = waitForActivation(lastKeyToProcess);
        if (pendingEventsCount > 0) {
            // Clamps the chunk; 300 pending reads 300, 4000 pending reads 1000.
            int currentChunkSize = pendingEventsCount > MAX_CHUNK_SIZE ? MAX_CHUNK_SIZE : pendingEventsCount;
            if (logger3.isLoggable(Level.FINE))
                logger3.fine("ReplicationCompleter-" + sourceMemberName + " before completion missed events to ["
                        + targetMemberName + "] TodoQueue, chunkSize: " + currentChunkSize);
            return super.readPackets(cacheContext, currentChunkSize);
        }

        // Null means there is nothing to complete: either no forced range is open or it has just
        // been confirmed.
        return null;

    } // readPackets

    @Override
    public boolean replicate(OperationContext cacheContext, List packetList, long lastKeyToProcess)
            throws Exception {
        // Loops only to resend after an UnknownTypeException; any exception not caught here
        // propagates to the caller.
        while (true) {
            try {
                replicateMissedPackets(packetList, lastKeyToProcess);
                return true;
            } catch (UnknownTypeException te) {
                // Retrieve full object and try again.
                SyncPacket fullObjectEvent = (SyncPacket) retrieveFullSyncEvent(te.getCauseEvent());
                // try replication of base sync packet with full object
                packetList = new ArrayList(1);
                // The next pass sends just the full-object packet, still recording
                // lastKeyToProcess as sent once it succeeds.
                packetList.add(fullObjectEvent);
            } // remote target exception
            catch (MissedSequencePacketException mse) {
                long lastProcessedKey = mse.getLastProcessedKey();
                if (logger3.isLoggable(Level.FINE))
                    logger3.fine("ReplicationCompleter-" + sourceMemberName
                            + " got MissedSequencePacketException. An attempt to complete TQ Hole with " + packetList.size() + "events.\n"
                            + "[" + targetMemberName + "] TodoQueue status: LastTQProcessedKey: " + lastProcessedKey
                            + " LastTQMissedKey: " + mse.getLastMissedKey() + " LastTQUnConsumedKey: " + mse.getLastUnConsumedReceivedKey());
                // start all over again since we have a "hole"
                setLastSentEvent(lastProcessedKey);
                // Confirms up to the target's processed key before the completion range is
                // widened.
                waitForActivation(lastProcessedKey);
                // Forces completion up to the target's highest missed key; returning false reports
                // that this batch did not complete.
                forceMissedCompletion(mse.getLastMissedKey());
                return false;
            }
        }
    }

    /**
     * Called by the target through the exported handler. The timestamp is refreshed before any
     * check, so even a heartbeat with no unconsumed key keeps the connection alive, but such a
     * heartbeat updates no keys.
     */
    public void fireHeartBeatStatus(long lastProcessedKey, long lastUnConsumedReceivedKey,
                                    long lastMissedKeyReceived)
            throws RemoteException {
        // update accordingly
        long forceFromKey = 0;
        this.lastHeartBeatTime = SystemTime.timeMillis();
        if (lastUnConsumedReceivedKey <= 0)
            return;
        synchronized (lock) {
            // The target reports a missed key, so completion is forced up to it.
            if (lastMissedKeyReceived > 0) {
                forceFromKey = lastMissedKeyReceived;
                if (logger3.isLoggable(Level.FINE))
                    logger3.fine("ReplicationCompleter:HeartBeatStatus-" + sourceMemberName + ":" + targetMemberName
                            + " FORCE REQUEST MISSED PACKETS COMPLETION -" + "\nMissed packets:"
                            + (lastMissedKeyReceived - lastProcessedKey)
                            + "\nLastKeyProcessed: " + lastProcessedKey + "\nLastMissedKeyReceived: " + lastMissedKeyReceived);
            }
            // we will store maximum lastKeyProcessed and lastUnConsumedKey
            else if (this.lastKeyProcessed == lastProcessedKey && this.lastUnConsumedKey == lastUnConsumedReceivedKey
                    && lastSentKey > lastUnConsumedReceivedKey) {
                // The target repeats the same processed and unconsumed keys while more was sent,
                // so packets since the last dispatch were lost and completion is forced to
                // lastSentKey; for example sent 120 with unconsumed 100 twice forces completion to
                // 120. The check uses the previous heartbeat's values, before they are updated
                // below.
                if (logger3.isLoggable(Level.FINE))
                    logger3.fine("ReplicationCompleter:HeartBeatStatus -" + "\n From Target: " + targetMemberName
                            + "\n To Source: " + sourceMemberName
                            + "\n Missed packets from previous dispatch: " + (lastSentKey - lastUnConsumedReceivedKey));
                forceFromKey = lastSentKey;
            }
            // Both keys only move forward, so a late or duplicate heartbeat cannot rewind them.
            if (lastProcessedKey > this.lastKeyProcessed)
                this.lastKeyProcessed = lastProcessedKey;

            if (lastUnConsumedReceivedKey > this.lastUnConsumedKey)
                this.lastUnConsumedKey = lastUnConsumedReceivedKey;
        }

        // Called after releasing lock; forceMissedCompletion takes lock itself and requests
        // activation outside it.
        if (forceFromKey > 0)
            forceMissedCompletion(forceFromKey);

        if (logger3.isLoggable(Level.FINE))
            logger3.fine("ReplicationCompleter:HeartBeatStatus - \n From Target: " + targetMemberName
                    + "\n To Source: " + sourceMemberName
                    + "\n SentPacketsUpNow : " + lastSentKey
                    + "\n LastKeyProcessed: " + lastProcessedKey
                    + "\n LastUnConsumedReceivedKey: " + lastUnConsumedReceivedKey
                    + "\n LastMissedKeyReceived: " + lastMissedKeyReceived);
    }

    /**
     * Without acknowledgements no heartbeat advances lastKeyProcessed, so a sent key counts as
     * processed. In acknowledgement mode only lastSentKey moves. Both only rise, so a key of -1
     * changes nothing.
     */
    public void setLastSentEvent(long key) {
        synchronized (lock) {
            if (!isReceiveAckReplication()) {
                if (key > lastKeyProcessed)
                    lastKeyProcessed = key;
            } else {
                if (key > lastSentKey)
                    lastSentKey = key;
            }
        }
    }

    @Override
    public void retransmitFailureEvent(Exception ex, Object failedPacketEvent, long toKey) {
        if (logger3.isLoggable(Level.FINE))
            logger3.log(Level.FINE, sourceMemberName + " failed to replicate to Target: " + targetMemberName
                    + " space. ReplicationCompleter: " + sourceMemberName + " will accomplish failure event : " + toKey, ex);
        if (ex instanceof UnknownTypeException) {
            try {
                Object fullObjectEvent = retrieveFullSyncEvent(((UnknownTypeException) ex).getCauseEvent());
                List list = new ArrayList(1);
                list.add(fullObjectEvent);
                // try replication of base sync packet with full object
                replicate(getCacheContext(), list, toKey);
                return;
            } catch (Exception e) {
                ex = e;
                if (logger3.isLoggable(Level.FINE))
                    logger3.log(Level.FINE, sourceMemberName + " failed to replicate full packet on UnknownTypeException to the Target: "
                            + targetMemberName + " space. ReplicationCompleter: " + sourceMemberName + " will accomplish failure event : "
                            + toKey, ex);
            }
        }
        boolean foundMissedSequencePacket = false;
        long lastProcessedKey = -1L;
        if (ex instanceof MissedSequencePacketException) {
            foundMissedSequencePacket = true;
            lastProcessedKey = ((MissedSequencePacketException) ex).getLastProcessedKey();
        }
        // For anything other than MissedSequencePacketException the key stays -1, so nothing is
        // recorded.
        setLastSentEvent(lastProcessedKey);
        // For SpaceUnavailableException the cause is tested rather than the exception itself.
        if (foundMissedSequencePacket
                || ex instanceof TodoQueueInitException
                || ex instanceof IOException
                || ((ex.getCause() instanceof SpaceUnavailableException)
                || (ex instanceof SyncReplicationClosedException))) {
            forceMissedCompletion(toKey);
        } else
            throw new InternalSpaceException("ReplicationCompleter-" + sourceMemberName + " got un-expected error from target space:"
                    + targetMemberName + " url: " + targetUrl, ex);
    }

    /**
     * Confirms processed packets and returns the number of missed packets still to complete.
     */
    private int waitForActivation(long toWaitKey)
            throws Exception {
        // don't move the last confirmed redo key backwards
        if (toWaitKey > getLastConfirmedRedoKey()) {
            // The confirmation runs only when the key is past the last confirmed redo key.
            if (logger3.isLoggable(Level.FINE))
                logger3.fine("ReplicationCompleter-" + sourceMemberName + ":" + targetMemberName
                        + " handleConfirmPackets: lastKeyProcessed " + toWaitKey + " LastMissedKeyReceived: " + lastMissedKeyReceived
                        + " LastKeyConfirmed: " + getLastConfirmedRedoKey());
            // confirm these packets for the target member
            replicator.spaceEngine.storage.handleConfirmedSyncPackets(cacheContext, targetMemberName, toWaitKey);
        }
        // While a forced range is still open, returns the keys remaining, for example
        // lastMissedKeyReceived 55 minus lastKeyProcessed 40 gives 15; the count uses the field,
        // not toWaitKey.
        synchronized (lock) {
            if (!checkForcedCompletion(toWaitKey))
                return (int) (lastMissedKeyReceived - lastKeyProcessed);
        }
        // Reached when nothing was forced or the forced range was just confirmed by toWaitKey.
        return 0;
    }

    private void replicateMissedPackets(Object packetList, long lastKeyToProcess) throws Exception {
        ((ISyncReplication) targetReplicator).replicate(sourceMemberName, packetList, true, sessionId);
        setLastSentEvent(lastKeyToProcess);
        waitForActivation(lastKeyToProcess);
        if (logger3.isLoggable(Level.FINE))
            logger3.fine("ReplicationCompleter-" + sourceMemberName + " completed missed packets. lastKeyProcessed: " + lastKeyToProcess);

    }

    /**
     * Requests completion up to fromKey. A key at or below the current target returns early
     * without activation, so repeated requests do not trigger extra activations.
     */
    private void forceMissedCompletion(long fromKey) {
        if (logger3.isLoggable(Level.FINE))
            logger3.fine("ReplicationCompleter-" + sourceMemberName + " FORCE accomplishing last missed : " + fromKey + " packet.");
        boolean activate = false;
        synchronized (lock) {
            if (fromKey <= lastMissedKeyReceived)
                return;
            forced = true;
            lastMissedKeyReceived = fromKey; // we will want to complete
            // upto here
            activate = true;
        }
        // requestActivation is called outside lock.
        if (activate)
            requestActivation();
    }

    /**
     * Called with lock held from waitForActivation; it clears forced once the confirmed key
     * reaches the target, for example target 55 and confirmed 55 clears it and returns true.
     */
    private boolean checkForcedCompletion(long confirmedKey) {
        if (forced && lastMissedKeyReceived <= confirmedKey) {
            forced = false;
            forcedCompletionDone = true;

            if (logger3.isLoggable(Level.FINE))
                logger3.fine("ReplicationCompleter-" + sourceMemberName + " UN-FORCE accomplishing missed packets lastMissedKeyReceived: "
                        + lastMissedKeyReceived + " lastKeyProcessed: " + confirmedKey);
        }
        return !forced;
    }

}
