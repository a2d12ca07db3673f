package com.torvelio.core.cluster;

import com.torvelio.core.UnknownTypeException;
import com.torvelio.core.cache.CacheManager;
import com.torvelio.core.cache.Context;
import com.torvelio.core.cluster.sync_replication.IHeartBeatHandler;
import com.torvelio.core.cluster.sync_replication.ISyncReplication;
import com.torvelio.core.cluster.sync_replication.ISyncReplicationEventControler;
import com.torvelio.core.cluster.sync_replication.MissedSequencePacketException;
import com.torvelio.core.cluster.sync_replication.SyncReplicationClosedException;
import com.torvelio.core.cluster.sync_replication.TodoQueueInitException;
import com.torvelio.core.exception.SpaceUnavailableException;
import com.torvelio.core.exception.internal.ReplicationInternalSpaceException;
import com.torvelio.core.sadapter.SAException;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.kernel.time.SystemTime;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is a Replication channel used to complete missed replication packets or to perform full
 * synchronization of the space content. Implemented as an {@link AbstractReplicator} inheritor,
 * responsible of reducing the TodoQueue of the remote space. The completer reads packets from engine's
 * recovery log. Supports both bidirectional and asynchronous replication dispatcher true is misseses
 * the last packets into the space durability log.
 *
 */
public class ReplicationCompleter
        extends AbstractReplicator
        implements IHeartBeatHandler, ISyncReplicationEventControler {
    /**
     * Replication chunk, limits the resources that could be used by the completer during the
     * recovery process.
     */
    final static int REPL_CHUNK_SIZE = 1000;

    /**
     * True if async dispatcher of the completer forced to be set active, mechanism is triggered by
     * getting unConsumedKey from the TQ of the target space. holds false while there are no holes
     */
    protected boolean _forceAsyncReplication = false;

    /**
     * Holds last received packet number that could not be handled due to missing predecessors in the
     * recovery (TodoQueue) of the remote space.
     */
    protected long _lastUnConsumedKeyReceived = -1;

    /**
     * Holds last Key received be the remote space, target space unable to get.
     */
    protected long _lastMissedKeyReceived = -1;

    /**
     * Holds last Key sent by the completer.
     */
    protected long _lastSentEventKey = -1;

    /**
     * Guards the missed, unconsumed and sent key fields and the force flag. The heartbeat callback
     * thread and the replication thread both update them, and confirmed-packet handling also runs
     * under this lock.
     */
    protected final Object _lockObject = new Object();

    /**
     * Time stamp that indicates the last HB event receiver time stamp, used to detect inaccessible
     * target space.
     */
    protected volatile long _lastHeartBeatEventTimeStamp;

    /**
     * Remote stub that holds the implementation of HB finite state machine.
     */
    private IHeartBeatHandler _heartBeatHandlerStub = null;

    private final static Logger _logger = Logger.getLogger("com.mileren.core.cluster.sync_replication");

    /**
     * Creates completing replication channel.
     *
     * @param replicator           primary replicator's source
     * @param sourceMemberName     source space member name
     * @param targetSpaceMemberName target space member name
     * @param warmInit             true if warm initialization should be performed
     * @param transmissionPolicy   replication dispatching policy
     * @param replMemberInfo       replication memeber info
     * @param replPolicy           replication params
     * @throws RemoteException error during remile stub creation
     */
    public ReplicationCompleter(Replicator replicator,
                                String sourceMemberName,
                                String targetSpaceMemberName,
                                boolean warmInit,
                                ReplicationTransmissionPolicy transmissionPolicy,
                                Replicator.ReplMemberInfo replMemberInfo,
                                ReplicationPolicy replPolicy)
            throws RemoteException {
        super(replicator, sourceMemberName, targetSpaceMemberName,
                warmInit, -1, transmissionPolicy, replMemberInfo, replPolicy);

        setName("ReplicationCompleter-" + sourceMemberName + "-" + targetSpaceMemberName);
        // The async check interval is also the heartbeat timeout in isTargetAlive, so raising it
        // delays detection of a silent target.
        this._replicationIntervalMillis = replPolicy.m_SyncReplPolicy.getAsyncIntervalToCheck();

        // async or one-way replication: export the heartbeat handler stub
        if (!transmissionPolicy.isSyncReplication() || transmissionPolicy.isOneWayReplication()) {
            // Only async or one-way channels export this object as a heartbeat handler.
            // isReceiveAckReplication depends on this stub being non-null, which decides whether
            // confirmations come from heartbeats or are applied right after sending.
            this._heartBeatHandlerStub = (IHeartBeatHandler) m_Replicator.m_Engine.m_StubHandler.exportObject(this);
        }
    }

    /**
     * @see com.torvelio.core.cluster.AbstractReplicator#init(long)
     */
    public void init(long lastTargetKeyProcessed) throws Exception {
        long redoLastKey = m_Replicator.m_Engine.m_CacheManager.getLastPacketNumberFromRedoLog();
        // Once a missed key has been recorded, the session starts from the last confirmed key
        // instead of the end of the redo log.
        if (_lastMissedKeyReceived != -1) {
            redoLastKey = getLastConfirmedRedoKey(false);
        }
        // The target is told to expect the key after the last one it processed, e.g. processed 40
        // means it expects 41. redoLastKey gives the current end of the source log.
        ISyncReplication syncReplProxy = (ISyncReplication) _targetSpaceReplicatorProxy;

        // init target space replicator proxy
        syncReplProxy.initKeys(_sourceSpaceMemberName, lastTargetKeyProcessed + 1
                , redoLastKey, _replicatonSessionID);

        // register the heartbeat handler at the target space
        if (_heartBeatHandlerStub != null) {
            // Registering the stub lets the target call fireHeartBeatStatus back. The timestamp is
            // reset next so isTargetAlive does not time out before the first heartbeat arrives.
            _targetSpaceReplicatorProxy.setHeartBeatHandler(_sourceSpaceMemberName, _heartBeatHandlerStub);
            // register heart beat time
            _lastHeartBeatEventTimeStamp = SystemTime.timeMillis();
        }

        // complete the packets the target space hasn't processed yet
        if (lastTargetKeyProcessed != 0 || (m_Replicator.isReliable())) {
            if (_logger.isLoggable(Level.FINE))
                _logger.fine(new StringBuffer(100)
                        .append("ReplicationCompleter-")
                        .append(_sourceSpaceMemberName)
                        .append(" ON_INIT. LastKeyProcessed by target: ").append(lastTargetKeyProcessed)
                        .append(" LastSourceRedoLogKey: ").append(redoLastKey)
                        .append(" hmmmm... need to complete: ").append(redoLastKey - lastTargetKeyProcessed)
                        .append(" events.")
                        .toString());

            // Completion is requested only when the source log is non-empty and ahead of the
            // target. For example, redo key 50 against processed key 40 marks keys up to 50 as
            // missed.
            if (redoLastKey > 0 && redoLastKey > lastTargetKeyProcessed)
                forceCompletionMissedPackets(redoLastKey);
        }

        if (_logger.isLoggable(Level.FINE))
            _logger.fine(new StringBuffer()
                    .append("ReplicationCompleter-")
                    .append(_sourceSpaceMemberName)
                    .append(" initialized replication session : ")
                    .append(_replicatonSessionID)
                    .toString());

    }

    protected boolean isAsyncTarget() {
        return false;
    }

    // no accumulation of completion packets, activated as soon as the replication submits pending.
    public final boolean isEnough(List<SyncPacket> syncPackets) {
        // Always true, so each batch is dispatched at once instead of waiting to accumulate.
        return true;
    }

    /**
     * True exactly when the heartbeat stub was exported, that is, for async or one-way channels.
     */
    public final boolean isReceiveAckReplication() {
        return _heartBeatHandlerStub != null;
    }

    /**
     * @return true is connected, false - otherwise
     */
    protected boolean isTargetAlive() {
        // The target is always treated as alive unless heartbeats are expected. Past the interval
        // without one, the channel is marked disconnected so the connection is re-established.
        if (isReceiveAckReplication()) {
            if (SystemTime.timeMillis() - _lastHeartBeatEventTimeStamp > _replicationIntervalMillis) {
                if (_logger.isLoggable(Level.INFO)) {
                    _logger.info("\nReplicator: [" + _sourceSpaceMemberName + "] hasn't received heartbeat from " +
                            "target space: [" + _targetSpaceMemberName + "] within " + _replicationIntervalMillis + " ms. \n" +
                            "Connection with target space will be reestablished.");
                }

                setConnected(false);
                return false;
            }
        }

        return true;
    }

    /**
     * Get next bunch of recovered packets for sending to the target space. <p> </p>
     */
    protected List<SyncPacket> getSyncPackets(Context context, int chunkSize)
            throws Exception {
        // make sure the HB is receive event-based replication
        if (!isTargetAlive())
            return null;

        // Zero means nothing is outstanding, and null is returned so nothing is sent.
        final int missedPacketsChunkSize = getMissedChunkSize();
        if (missedPacketsChunkSize > 0) {
            // Each pass is capped at REPL_CHUNK_SIZE. A missed key of 2500 with 1000 confirmed
            // gives 1500, sent as 1000 now and the rest on a later pass.
            chunkSize = missedPacketsChunkSize > REPL_CHUNK_SIZE ?
                    REPL_CHUNK_SIZE : missedPacketsChunkSize;

            if (_logger.isLoggable(Level.FINE))
                _logger.fine(new StringBuffer().
                        append("ReplicationCompleter-")
                        .append(_sourceSpaceMemberName)
                        .append(" before completion missed events to [")
                        .append(_targetSpaceMemberName)
                        .append("] TodoQueue, chunkSize: ").append(chunkSize)
                        .toString());

            return super.getSyncPackets(context, chunkSize);
        }

        return null;
    }

    /**
     * Replicate actual missed packet after the last action of the target channel.
     */
    public boolean replicate(Context context, List<SyncPacket> syncPackets, long lastSyncEventKey) throws Exception {
        // Loops only to resend after an UnknownTypeException. Success returns true, a missed
        // sequence returns false, and any other exception propagates to the caller.
        while (true) {
            try {
                _replicate(syncPackets, lastSyncEventKey);
                return true;
            } catch (UnknownTypeException ex) {
                // return full-sync event:
                SyncPacket sp = (SyncPacket) retrieveFullSyncEvent_2(ex.getCauseEvent());
                // The target lacks the type, so the batch is replaced by one full event for the
                // cause packet and the loop resends it.
                syncPackets = new ArrayList<SyncPacket>(1);
                syncPackets.add(sp);
            } catch (MissedSequencePacketException ex) {
                long lastProcessedKey = ex.getLastProcessedKey();
                if (_logger.isLoggable(Level.FINE)) {
                    _logger.fine(new StringBuffer(150)
                            .append("ReplicationCompleter-")
                            .append(_sourceSpaceMemberName)
                            .append(" got MissedSequencePacketException. An attempt to complete TQ Hole with ")
                            .append(syncPackets.size()).append("events.\n")
                            .append("[").append(_targetSpaceMemberName).append("]")
                            .append(" TodoQueue status: LastTQProcessedKey: ").append(lastProcessedKey)
                            .append(" LastTQMissedKey: ").append(ex.getLastMissedKey())
                            .append(" LastTQUnConsumedKey: ").append(ex.getLastUnConsumedReceivedKey())
                            .toString());
                }

                // Records the target's missed key and reactivates completion. False tells the
                // caller this batch was not accepted.
                forceCompletionMissedPackets(ex.getLastMissedKey());
                return false;
            }
        } // while (true)
    }


    // **************************** IHeartBeatHandler Impl ***************************//

//	 invoked by the target space periodically
    public void fireHeartBeatStatus(long sessionID
            , long lastKeyProcessed
            , long lastUnConsumedReceivedKey, long lastMissedKeyReceivedNow)
            throws RemoteException {
        // Heartbeats from another session are ignored so their key numbers cannot drive
        // completion.
        if (sessionID != _replicatonSessionID)
            return;

        // Any current-session heartbeat proves the target is alive, even one that reports no gap.
        _lastHeartBeatEventTimeStamp = SystemTime.timeMillis();

        // no missed packet
        if (lastUnConsumedReceivedKey <= 0) {
            return;
        }

        long missedKey = 0;
        final long lastConfirmedKey = getLastConfirmedRedoKey(false);

        synchronized (_lockObject) {
            // An explicit missed key from the target takes precedence over the stuck-target
            // inference below.
            if (lastMissedKeyReceivedNow > 0) { // explicidly requested for completion of the missed
                missedKey = lastMissedKeyReceivedNow;

                if (_logger.isLoggable(Level.FINE))
                    _logger.fine(new StringBuffer()
                            .append("ReplicationCompleter:HeartBeatStatus-")
                            .append(_sourceSpaceMemberName).append(":")
                            .append(_targetSpaceMemberName)
                            .append(" FORCE REQUEST MISSED PACKETS COMPLETION -")
                            .append("\nMissed packets:").append(lastMissedKeyReceivedNow - lastKeyProcessed)
                            .append("\nLastKeyProcessed: ").append(lastKeyProcessed)
                            .append("\nLastMissedKeyReceived: ").append(lastMissedKeyReceivedNow)
                            .toString());
            }
            // check for different packets number
            else if (lastConfirmedKey == lastKeyProcessed &&
                    _lastUnConsumedKeyReceived == lastUnConsumedReceivedKey &&
                    _lastSentEventKey > lastUnConsumedReceivedKey) {
                if (_logger.isLoggable(Level.FINE))
                    _logger.fine(new StringBuffer()
                            .append("ReplicationCompleter:HeartBeatStatus -\n From Target: ").append(_targetSpaceMemberName)
                            .append("\n To Source: ").append(_sourceSpaceMemberName)
                            .append("\n Missed packets from previous dispatch: ")
                            .append(_lastSentEventKey - lastUnConsumedReceivedKey)
                            .toString());

                // The target looks stuck: nothing new is confirmed, it reports the same unconsumed
                // key as last time, and keys past it were already sent. Everything up to the last
                // sent key is forced again. E.g. confirmed = processed = 100, unconsumed 110
                // twice, sent 120 means force up to 120.
                missedKey = _lastSentEventKey;
            }

            if (lastKeyProcessed > lastConfirmedKey) {
                // Confirmations only move forward. A heartbeat reporting a processed key at or
                // below the confirmed key confirms nothing.
                handleConfirmedSyncPackets(lastKeyProcessed);
            }

            // remember the last unconsumed key reported by the target space
            if (lastUnConsumedReceivedKey > _lastUnConsumedKeyReceived)
                _lastUnConsumedKeyReceived = lastUnConsumedReceivedKey;
        }

        // Activation is requested after _lockObject is released.
        if (missedKey > 0) {
            forceCompletionMissedPackets(missedKey);
        }

        if (_logger.isLoggable(Level.FINE))
            _logger.fine(new StringBuffer()
                    .append("ReplicationCompleter:HeartBeatStatus - \n From Target: ").append(_targetSpaceMemberName)
                    .append("\n To Source: ").append(_sourceSpaceMemberName)
                    .append("\n SentPacketsUpNow : ").append(_lastSentEventKey)
                    .append("\n LastKeyProcessed: ").append(lastKeyProcessed)
                    .append("\n LastUnConsumedReceivedKey: ").append(lastUnConsumedReceivedKey)
                    .append("\n LastMissedKeyReceived: ").append(lastMissedKeyReceivedNow)
                    .toString());
    }
    // **************************** IHeartBeatHandler Impl - end ***************************//


    /**
     * Perform postReplication cleanups the completer <p>The TodoQueue will be maintained only for
     * async mirror connection.</p>
     */
    public void afterReplication(long lastSentEventKey) {
        // Holding the lock keeps confirmation and the sent-key update from interleaving with a
        // heartbeat. _lastSentEventKey only ever increases.
        synchronized (_lockObject) {
            // Async-mode completer will handle confirmed packets, otherwise the
            // confirmation will be received within the HB event from the
            // target space
            if (!isReceiveAckReplication())
                handleConfirmedSyncPackets(lastSentEventKey);
            else if (lastSentEventKey > _lastSentEventKey)
                _lastSentEventKey = lastSentEventKey;
        }
    }

    /**
     * Based on the exception type, determines whether it going to report to complete the event to be
     * retransmitted, or if it represents the Illegale replicatino activatyn of the TQ issue. Based on
     * that, will fire reset  the TQ and report to start completion or trigger the dispatching flag of
     * the completer to true.
     *
     * @see com.torvelio.core.cluster.AbstractReplicator#retransmitFailureEvent(java.lang.Exception,
     * long)
     */
    public void retransmitFailureEvent(Exception causeEx, long lastFailureSyncEventKey) {
        if (_logger.isLoggable(Level.FINE)) {
            _logger.log(Level.FINE, _sourceSpaceMemberName +
                    " failed to replicate to Target: " + _targetSpaceMemberName +
                    " space. ReplicationCompleter: " + _sourceSpaceMemberName +
                    " will accomplish failure event : " +
                    lastFailureSyncEventKey, causeEx);
        }

        // A missing-type failure is first retried with the full event. If that succeeds nothing
        // else happens. If it fails, its exception replaces the original for the classification
        // below.
        if (causeEx instanceof UnknownTypeException) {
            try {
                UnknownTypeException unknowTypeEx = (UnknownTypeException) causeEx;
                SyncPacket syncEvent =
                        (SyncPacket) retrieveFullSyncEvent_2(unknowTypeEx.getCauseEvent());
                List<SyncPacket> eventList = new ArrayList<SyncPacket>(1);
                eventList.add(syncEvent);
                replicate(getCacheContext(), eventList, lastFailureSyncEventKey);
                return;
            } catch (Exception e) {
                causeEx = e;
                if (_logger.isLoggable(Level.FINE)) {
                    _logger.log(Level.FINE,
                            _sourceSpaceMemberName +
                                    " failed to replicate full packet on UnknownTypeException" +
                                    " to the Target: " + _targetSpaceMemberName +
                                    " space. ReplicationCompleter: " +
                                    _sourceSpaceMemberName +
                                    " will accomplish failure event : " +
                                    lastFailureSyncEventKey, causeEx);
                }
            }
        }

        // find out if the exception from the remote target space raises the
        // question of total or partial missiness of the packets at the target

        boolean isForce = false;
        // Missed sequences and communication or availability failures all fall through to forcing
        // completion from the failed key. Any other exception is rethrown and no completion is
        // requested.
        if (causeEx instanceof MissedSequencePacketException) {
            isForce = true;
        } else if (
                /* 1) failed to establish connection in order to get remote
                   space TQ processed/missed packets or to processed packet
                   due to network problems */
                causeEx instanceof TodoQueueInitException ||

                        /* 2) during general communication error with target space */
                        causeEx instanceof IOException ||
                        (causeEx.getCause() instanceof SpaceUnavailableException)
                        /* 3) target space is not usable (finished its
                         * lifecycle) */
                        /* 4) remote target space shuts down */
                        || causeEx instanceof SyncReplicationClosedException) {
            // start completion....
        }
        // all unknow exceptiopns are treated as is...
        else {
            String message = "ReplicationCompleter-"
                    + _sourceSpaceMemberName
                    + " got un-expected error from target space:"
                    + _targetSpaceMemberName
                    + " url: " + _targetSpaceMemberURL;
            throw new ReplicationInternalSpaceException(message, causeEx);
        }

        forceCompletionMissedPackets(lastFailureSyncEventKey);
    }

    /**
     * Find out number of missed packets.
     *
     * @return int
     */
    private int getMissedChunkSize() throws Exception {
        // Under the lock, this clears the force flag once the target has caught up and measures
        // the remaining gap. E.g. missed key 2500 with confirmed 1000 gives 1500. Once the
        // confirmed key reaches the missed key, it returns 0.
        synchronized (_lockObject) {
            // does checking for lastMissedKey > lastConfirmedKey

            final long lastConfirmedKey = getLastConfirmedRedoKey(false);
            boolean isUnForced = unForceCompletionMissedPackets(lastConfirmedKey);
            if (!isUnForced) {
                return (int) (_lastMissedKeyReceived - lastConfirmedKey);
            } else
                return 0;
        }
    }

    /**
     * Confirms redo packets only up to a key beyond the current confirmed one. A redo log update
     * failure is logged and handed to JSpaceUtilities.throwReplicationInternalSpaceException.
     */
    private void handleConfirmedSyncPackets(long lastConfirmedKey) {
        try {
            long prevConfirmedKey = getLastConfirmedRedoKey(false);
            if (lastConfirmedKey > prevConfirmedKey) {
                CacheManager cacheManager = m_Replicator.m_Engine.m_CacheManager;
                cacheManager.handleConfirmedSyncPackets(getCacheContext(),
                        _targetSpaceMemberName,
                        lastConfirmedKey,
                        false);
            }
        } catch (SAException ex) {
            String message = "ReplicationCompleter-"
                    + _sourceSpaceMemberName
                    + " can't update redoLog's lastKeyReceived to :"
                    + lastConfirmedKey;

            if (_logger.isLoggable(Level.SEVERE))
                _logger.log(Level.SEVERE, message, ex);
            JSpaceUtilities.throwReplicationInternalSpaceException(message, ex);
        }
    }

    /**
     * Called to complete missed packet at the target space TQ.<p> When end state is not COMPLETED,
     * replicaton  of SyncPacket is Oke regardless  the Todo Queue log, for completer will switch to
     * Async mode and will activate his internal state machine. COMPLETED state allow to handle
     * acknowledgments that related to the actually
     *
     * @throws Exception on proxied {@link ISyncReplication} exception or completer errors
     */
    private void _replicate(List<SyncPacket> syncEvent, long lastKeyProcessed)
            throws Exception {
        ISyncReplication syncReplTarget = (ISyncReplication) _targetSpaceReplicatorProxy;

        syncReplTarget.replicate(_sourceSpaceMemberName, syncEvent,
                true, _replicatonSessionID);

        // Runs only if the target accepted the batch, so a rejected send never advances the sent
        // or confirmed keys.
        afterReplication(lastKeyProcessed);
        if (_logger.isLoggable(Level.FINE)) {
            _logger.fine("ReplicationCompleter-" + _sourceSpaceMemberName +
                    " completed missed packets." +
                    " lastKeyProcessed: " + lastKeyProcessed);
        }
    }

    /**
     * Forces completion of missed packets recovery. All pending events are ignored.
     *
     * @param lastMissedKeyReceived last back packet number needed to be recovered to the target
     *                              space. This number provided by the target space while dispatching unConsumed key.
     */
    private void forceCompletionMissedPackets(long lastMissedKeyReceived) {
        if (_logger.isLoggable(Level.FINE)) {
            _logger.fine("ReplicationCompleter-" + _sourceSpaceMemberName +
                    " FORCE accomplishing last missed : "
                    + lastMissedKeyReceived + " packet.");
        }
        boolean needActivation = false;

        synchronized (_lockObject) {
            // The missed key only grows. A request at or below the recorded key changes nothing
            // and does not request activation again.
            if (lastMissedKeyReceived > _lastMissedKeyReceived) {
                _lastMissedKeyReceived = lastMissedKeyReceived;
                _forceAsyncReplication = true;
                needActivation = true;
            }
        }

        if (needActivation)
            requestActivation();
    }

    // returns true if should not be de-activated
    private boolean unForceCompletionMissedPackets(long lastKeyReceived) {
        // Only called from getMissedChunkSize under _lockObject. Forcing is cleared only when
        // confirmation has reached the missed key, and then _waitForActivation is set. Returning
        // true means there is nothing left to send.
        if (_forceAsyncReplication &&
                _lastMissedKeyReceived <= lastKeyReceived) {
            _forceAsyncReplication = false;
            _waitForActivation = true;

            if (_logger.isLoggable(Level.FINE)) {
                _logger.fine("ReplicationCompleter-" + _sourceSpaceMemberName +
                        " UN-FORCE accomplishing missed packets" +
                        " lastMissedKeyReceived: " +
                        _lastMissedKeyReceived + " lastKeyReceived: "
                        + lastKeyReceived);
            }
        }
        return !_forceAsyncReplication;
    }

    /**
     * @see com.torvelio.core.cluster.AbstractReplicator#shutdown()
     */
    public void shutdown() {
        // An unexport failure is only logged, so super.shutdown always runs.
        try {
            if (_heartBeatHandlerStub != null)
                m_Replicator.m_Engine.m_StubHandler.unexportObject(this, true);
        } catch (RemoteException e) {
            if (_logger.isLoggable(Level.FINE))
                _logger.log(Level.FINE, "Failed to disable Replication Heartbeat stub", e);
        }

        super.shutdown();
    }

    /**
     * Exposes the inherited full-event lookup through IHeartBeatHandler so the target can call it
     * remotely.
     */
    public Object retrieveFullSyncEvent(SyncPacket syncPacket) throws RemoteException {
        return super.retrieveFullSyncEvent_2(syncPacket);
    }
}
