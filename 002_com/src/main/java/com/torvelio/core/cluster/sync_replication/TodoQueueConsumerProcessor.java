package com.torvelio.core.cluster.sync_replication;

import com.torvelio.core.UnknownTypeException;
import com.torvelio.core.cluster.RedoLogCapacityEvent;
import com.torvelio.core.cluster.ReplicationOperationType;
import com.torvelio.core.cluster.Replicator;
import com.torvelio.core.cluster.SyncPacket;
import com.torvelio.core.exception.internal.ReplicationInternalSpaceException;
import com.torvelio.kernel.time.SystemTime;

import edu.emory.mathcs.backport.java.util.concurrent.ConcurrentHashMap;
import edu.emory.mathcs.backport.java.util.concurrent.CountDownLatch;
import edu.emory.mathcs.backport.java.util.concurrent.TimeUnit;
import edu.emory.mathcs.backport.java.util.concurrent.locks.Lock;
import edu.emory.mathcs.backport.java.util.concurrent.locks.ReadWriteLock;
import edu.emory.mathcs.backport.java.util.concurrent.locks.ReentrantReadWriteLock;

import java.rmi.RemoteException;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Receives sync packets from one source member and consumes them strictly in key order, holding
 * back out-of-order packets until the gap before them is filled.
 */
public class TodoQueueConsumerProcessor
{
    /**
     * Ordered by SyncPacketComparator; first() is always taken as the next packet to consume and
     * last() as the highest one held.
     */
    private final SortedSet<SyncPacket> m_SyncPacketSet;

    // internal values.
    private final String            m_SourceMember;
    private boolean                 m_IsClosed              = true;

    private final long              m_TimeoutForMissedPackets;
    private final String            m_QueueName;
    private final ITodoQueueConsumer m_QueueConsumer;
    private boolean                 m_IsInitialized;

    /**
     * Holds the next expected key, not the last consumed one; the last consumed key is this minus
     * 1.
     */
    private volatile long _lastKeyProcessed;
    /**
     * Highest key accepted into the set; -1 until the first initialization.
     */
    volatile long _lastUnConsumedReceivedKey;

    // referenced class to handle HeartBeat messages.
    // Normally NULL, hold reference to Class that implements
    // IHeartBeatHandler
    private IHeartBeatHandler       _heartBeatHandler;

    // timestamp of last HeartBeat msg sent.
    private volatile long            _lastSentHeartBeatTimeStamp;

    // session ID of this Replication-Session.
    private long                     _TQSessionID;

    // Lock's
    private final ReadWriteLock      _RWLock                 = new ReentrantReadWriteLock();
    private final Lock               _ReadLock               = _RWLock.readLock();
    private final Lock               _WriteLock              = _RWLock.writeLock();
    /**
     * One latch per awaited key, released by processEvent when that key is consumed or by close().
     */
    private final ConcurrentHashMap<Long, CountDownLatch>  _missedPacketLatch      = new ConcurrentHashMap<Long, CountDownLatch>();

    // maximum capacity of TodoQueue before we will reject accumulate gap sync
    // packets in case HeartBeat handler was specified
    private static final int MAX_TODO_QUEUE_CAPACITY = 10000;

    private static final Logger     _logger                 = Logger.getLogger("com.mileren.core.cluster.sync_replication");

    /**
     * The consumer must be a SyncReplicationController, because getReplicator() casts it.
     */
    TodoQueueConsumerProcessor(ITodoQueueConsumer queueConsumer, String sourceMember, long timeoutForMissedPackets)
    {
        m_QueueName = queueConsumer.getName();
        m_QueueConsumer = queueConsumer;
        m_SourceMember = sourceMember;
        m_TimeoutForMissedPackets = timeoutForMissedPackets;
        m_SyncPacketSet = new TreeSet<SyncPacket>(new SyncPacketComparator());

        _lastUnConsumedReceivedKey = -1;
    }

    private Replicator getReplicator()
    {
        // the queue consumer is the SyncReplicationController
        return ((SyncReplicationController)m_QueueConsumer).getReplicator();
    }

    // prints all the TQ packets and the TQ state.
    public void dump()
    {
        _ReadLock.lock();
        try
        {
            SyncPacket[] array = (SyncPacket[]) m_SyncPacketSet.toArray(new SyncPacket[0]);

            System.out.println("\n\n\n========   DUMP   ================");

            for (SyncPacket p : array)
                System.out.println(p.m_Key);

            // read directly, the write lock can't be taken while holding the read lock
            System.out.println("_lastKeyProcessed: " + (_lastKeyProcessed - 1));
            System.out.println("_lastUnConsumedReceivedKey: "
                    + _lastUnConsumedReceivedKey);
            System.out.println("_TQSessionID: " + _TQSessionID);
            System.out.println(" Size : " + array.length);
            System.out.println(" isHeartBeadEnabled : "
                    + (_heartBeatHandler != null));
        }
        finally
        {
            _ReadLock.unlock();
        }
    }

    /**
     * Closes the TodoQueue and reinitializes it with the given key and
     * replication session ID.
     * 
     * @param initKey
     * @param replSessionID
     */
    public void setTodoQueueInitKey(long initKey, long replSessionID)
    {
        // possible concurrency with consume meth :1.disconnect() will close todo
        // queue. 2. after disconnect SessionId will changes and consumer can
        // init Todoqueue.

        _WriteLock.lock();

        // The write lock is reentrant, so close() can take it again while this thread holds it; it
        // also releases any threads waiting on missed-packet latches.
        close();

        try
        {
            _TQSessionID = replSessionID;

            // After init with key 5, packet 5 is the next one consumed and getLastKeyProcessed()
            // returns 4.
            _lastKeyProcessed = initKey;
            _lastUnConsumedReceivedKey = initKey;

            m_IsInitialized = true;
            m_SyncPacketSet.clear();
            m_IsClosed = false;
        }
        finally
        {
            _WriteLock.unlock();
        }

        if (_logger.isLoggable(Level.FINE))
        {
            _logger.fine("TodoQueueProcessor : " + m_SourceMember
                    + " set TodoQueueInit key : " + initKey
                    + " Replication Session ID : " + replSessionID);
        }
    }

    public void consume(List<SyncPacket> contextSyncEventOrPacket,
            boolean isMissedPackets, long eventSessionID)
            throws TodoQueueInitException, MissedSequencePacketException,
            UnknownTypeException, SyncReplicationException
    {
        try
        {
            // Returns normally when the batch is consumed, already consumed, or from another
            // session.
            _consume(contextSyncEventOrPacket, isMissedPackets, eventSessionID);
        }
        catch (MissedSequencePacketException ex)
        {
            // there is a hole before the head of the TodoQueue,
            // wait for the missed packet to arrive
            boolean isMissed = waitForSequencePacketKey(ex);

            // timeout expired with no result
            // So, if related heart beat is enabled use it, other wise
            // propagate MissedSequencePacketException
            if (isMissed && !m_IsClosed)
            {
                if (_heartBeatHandler == null)
                {
                    throw ex;
                }

                // With a heartbeat handler the gap is reported to the source instead of thrown,
                // and the packets stay queued.
                fireHeartBeatMissedKey(ex);
            }
        }
    }

    /**
     * Add the contextSyncEventOrPacket to TodoQueue Set.<br>
     * Merge between sets.<br>
     * And try to remove from TodoQueue head, while: 1. there is
     * unSynchronizedReplication 2. there is no end hole from TodoQueue head
     * 
     * @param contextSyncEventOrPacket
     *            list of SyncPackets
     * @throws ReplicationInternalSpaceException
     *             In case when the received list is null.
     * @throws TodoQueueInitException
     *             In case when we try to process Todo Queue - which was not
     *             initialized.
     */
    protected void _consume(List<SyncPacket> contextSyncEventOrPacket,
            boolean isMissedPackets, long eventSessionID)
            throws TodoQueueInitException, MissedSequencePacketException,
            UnknownTypeException, SyncReplicationException
    {
        if (contextSyncEventOrPacket == null)
        {
            if (_logger.isLoggable(Level.SEVERE))
            {
                _logger.severe("TodoQueueProcessor: Received SyncPacketEvent==null from "
                        + m_SourceMember + " member");
            }
            throw new ReplicationInternalSpaceException(
                    "TodoQueueProcessor: Received SyncPacketEvent==null from "
                            + m_SourceMember + " member.");
        }

        // Lock the read lock , it will prevent from disconnect () to change
        // session ID.
        _ReadLock.lock();

        try
        {
            if (!m_IsInitialized)
            {
                if (_logger.isLoggable(Level.FINE))
                {
                    _logger.fine(m_QueueName
                            + " : TodoQueue not initialized current key : "
                            + _lastKeyProcessed);
                }
                throw new TodoQueueInitException(m_QueueName
                        + " : TodoQueue not initialized current key : "
                        + _lastKeyProcessed, _lastKeyProcessed);
            }

            // A batch from an older replication session is dropped silently, not queued.
            if (_TQSessionID != eventSessionID)
            {
                if (_logger.isLoggable(Level.FINE))
                {
                    _logger.fine(m_QueueName
                            + " : TodoQueue received SyncEvent which not belongs to current TQ-SessionID(Maybe from old session). SyncEventSessionID: "
                            + eventSessionID
                            + " TodoQueueSessionID: "
                            + _TQSessionID + ". Event will be discarded.");
                }
                return;
            }
        }
        finally
        {
            _ReadLock.unlock();
        }

        SyncPacket firstEvent = contextSyncEventOrPacket.get(0);

        // Init TodoQueueProcessor by RedoLogDiscard events
        if (firstEvent.m_OpCode == ReplicationOperationType.DISCARD
                && firstEvent instanceof RedoLogCapacityEvent)
        {
            // discard pivot key
            contextSyncEventOrPacket.remove(0);
            _WriteLock.lock();
            try
            {
                setTodoQueueInitKey(firstEvent.m_Key, eventSessionID);
            }
            finally
            {
                _WriteLock.unlock();
            }
            
        }

        // A batch of only the discard event leaves nothing to consume.
        if (contextSyncEventOrPacket.isEmpty())
            return;

        SyncPacket lastUnConsumedSyncEvent = contextSyncEventOrPacket.get(contextSyncEventOrPacket.size() - 1);

        // Unlocked pre-check. With _lastKeyProcessed at 11 (last consumed 10), a batch ending at
        // key 10 is skipped.
        if (_lastKeyProcessed - 1 >= lastUnConsumedSyncEvent.m_Key)
        {
            // these events were already consumed
            // do not process this batch
            return;
        }

        // gain exclusive lock and process the events

        _WriteLock.lock();

        try
        {
            // check in lock again
            long lastKeyProcessed = _lastKeyProcessed - 1;
            if (m_IsClosed || _TQSessionID != eventSessionID || lastKeyProcessed >= lastUnConsumedSyncEvent.m_Key)
                return;

            addSyncEventToSetIfNotConsumed(contextSyncEventOrPacket, lastUnConsumedSyncEvent, lastKeyProcessed, isMissedPackets);

            // Consumes from the head until the set is empty or the head is not the next expected
            // key.
            while (!m_SyncPacketSet.isEmpty())
            {
                SyncPacket syncPacketToConsume = (SyncPacket) m_SyncPacketSet.first();

                if (!processEvent(syncPacketToConsume, eventSessionID))
                {
                    long lkp = getLastKeyProcessed();

                    throw new MissedSequencePacketException(
                            "Missed some of SyncPackets from "
                                    + m_SourceMember + " member."
                                    + " LastProcessedKey :" + lkp
                                    + " TodoQueue end hole key : "
                                    + syncPacketToConsume.m_Key,
                            lkp,
                            _lastUnConsumedReceivedKey,
                            syncPacketToConsume.m_Key);
                }
                // Redo-log insertion follows consumption, so packets enter it in key order.
                insertIntoRedoLog(syncPacketToConsume);
            }//end of while
        }
        finally
        {
            _WriteLock.unlock();
        }

    }

    private void insertIntoRedoLog(SyncPacket syncPacket)
    {
        Replicator replicator = getReplicator();
        // Only when the redo log is kept for async targets.
        if (replicator.redoLogIsManagedForAsyncTargets())
            replicator.m_Engine.m_CacheManager.insertSyncPacketToRedoLog(syncPacket, m_SourceMember,
                true);
    }

    private void addSyncEventToSetIfNotConsumed(List<SyncPacket> contextSyncEventOrPacket,
            SyncPacket lastUnConsumedSyncEvent, long lastKeyProcessed, boolean isMissedEvents)
    {
        // _consume never passes null, so the single-packet branch is reached only from other
        // callers.
        if (contextSyncEventOrPacket != null)
        {
            for (SyncPacket syncEvent : contextSyncEventOrPacket)
                addSyncEventToSetIfNotConsumed(syncEvent, lastKeyProcessed, isMissedEvents);
        } else
            addSyncEventToSetIfNotConsumed(lastUnConsumedSyncEvent, lastKeyProcessed, isMissedEvents);
    }

    /**
     * add Sync Event packet to TodoQueue set only if it have not been yet
     * processed and under certain conditions (see below)
     * 
     * When HeartBeat check is enabled we have to ensure there will not be huge
     * TodoQueue capacity, so we need to reject accumulation of Sync Event
     * packets in case it leads to congested TodoQueue and waiting for Missed
     * Packet will not be resolved for a sensible time.
     * 
     */
    public void addSyncEventToSetIfNotConsumed(SyncPacket syncEvent, long lastKeyProcessed, boolean isMissedEvents)
    {
        SyncPacket lastEventInTQ = m_SyncPacketSet.isEmpty() ? null : m_SyncPacketSet.last();

        // Keys at or below the last consumed key are dropped. An equal packet already in the set
        // is not added again.
        if (lastKeyProcessed < syncEvent.m_Key)
        {
            // we always add missed packet !
            boolean acceptPacket = true;

            // With a heartbeat handler and more than 10000 queued packets, only packets that fill
            // a hole or directly extend the tail are kept. With the tail at 20000, key 20001 is
            // accepted and 20005 is rejected. Missed-packet batches are always accepted.
            if (_heartBeatHandler != null &&
                !isMissedEvents &&
                lastEventInTQ != null &&
                m_SyncPacketSet.size() > MAX_TODO_QUEUE_CAPACITY)
            {
                long receivedKey = syncEvent.m_Key - 1;
                acceptPacket = receivedKey <= lastEventInTQ.m_Key;
            }

            if (acceptPacket)
            {
                m_SyncPacketSet.add(syncEvent);
                if (syncEvent.m_Key > _lastUnConsumedReceivedKey)
                    _lastUnConsumedReceivedKey = syncEvent.m_Key;
            }
        }
    }

    private boolean waitForSequencePacketKey(MissedSequencePacketException ex)
    {
        CountDownLatch latch = null;
        boolean isMissed = false;

        // The exception carries the head key after the gap; waiting on head - 1 means waiting for
        // the gap to close. Next expected 5 and head 8 give missedKey 7.
        long missedKey = ex.getLastMissedKey() - 1;

        _ReadLock.lock();
        try
        {
            // If the missed key was already consumed, no wait happens and false is returned.
            if (_lastKeyProcessed - 1 < missedKey)
            {
                latch = new CountDownLatch(1);
                // Only one thread owns the latch for a key; with a heartbeat handler, later
                // threads return at once and leave the heartbeat to react.
                CountDownLatch prevLatch = (CountDownLatch) _missedPacketLatch.putIfAbsent(missedKey, latch);

                if (prevLatch != null)
                {
                    if (_heartBeatHandler != null)
                        return false; // rely on HB to react
                    else
                        latch = prevLatch; // wait on the existing latch
                }
            }
        }
        finally
        {
            _ReadLock.unlock();
        }

        if (latch != null)
        {
            // wait up to m_TimeoutForMissedPackets millis for the missed
            // packet to be consumed
            try
            {
                // An interrupt ends the wait early and is treated like a timeout if the latch was
                // not released.
                latch.await(m_TimeoutForMissedPackets, TimeUnit.MILLISECONDS);
            }
            catch (InterruptedException ex1)
            {
            }
            // Removed after the wait, so a later miss on the same key creates a new latch.
            _missedPacketLatch.remove(missedKey);
            isMissed = latch.getCount() == 1;
        }

        return isMissed;
    }

    /**
     * process the given SyncPacket. In case when we discover mismatch between
     * the top of the set key and _lastKeyProcessed, we are break
     * 
     * @param sessionID
     * @return TRUE - in case when _lastKeyProcessed == topKey FALSE - in case
     *         when _lastKeyProcessed != topKey (Miss packets)
     * @throws SyncReplicationException
     *             - from consumeEvent. side effect. can damage/death with sync
     *             replication
     * @throws UnknownTypeException
     *             - in case when the consumer doesn't know the packet type and
     *             the full packet can't be retrieved.
     */
    private boolean processEvent(SyncPacket syncPacketToConsume, long sessionID)
            throws SyncReplicationException, UnknownTypeException
    {
        // Only the exact next expected key is consumed; anything else means a gap.
        if (syncPacketToConsume.m_Key != _lastKeyProcessed)
            return false;

        // Repeats the consume call after a full packet has been retrieved for an unknown type.
        while (true)
        {
            try
            {
                m_QueueConsumer.consumeTodoQueueEvent(m_SourceMember,
                        syncPacketToConsume, sessionID);
            }
            catch (UnknownTypeException ex)
            {
                // try to retrieve the full packet, if the retrieval fails
                // rethrow the original ex
                m_SyncPacketSet.remove(syncPacketToConsume);
                if (_heartBeatHandler == null)
                {
                    throw ex;
                }
                try
                {
                    // The retrieved packet replaces the original and is consumed on the next pass.
                    syncPacketToConsume = (SyncPacket) _heartBeatHandler.retrieveFullSyncEvent(syncPacketToConsume);
                    continue;
                }
                catch (RemoteException e)
                {
                    if (_logger.isLoggable(Level.FINE))
                    {
                        _logger.fine("TodoQueueProcessor: UnknownTypeException Failed to retrieve SyncPacket: "
                                + syncPacketToConsume.m_Key + " operation: "
                                + syncPacketToConsume.m_OpCode
                                + " from Source member " + m_SourceMember);
                    }
                    throw ex;
                }

            }
            catch (SyncReplicationException ex)
            {
                m_SyncPacketSet.remove(syncPacketToConsume);
                throw ex;
            }
            break;
        }
        // iMPORTANT :
        // Operation _lastKeyProcessed++ && m_SyncPacketSet.remove() should
        // be done after consumeEvent.
        _lastKeyProcessed++;

        m_SyncPacketSet.remove(syncPacketToConsume);
        
        // Wakes the thread in waitForSequencePacketKey waiting for this key.
        CountDownLatch pendingLatch = _missedPacketLatch.get(syncPacketToConsume.m_Key);
        if (pendingLatch != null)
            pendingLatch.countDown();

        if (_logger.isLoggable(Level.FINER))
        {
            _logger.finer("TodoQueueProcessor: Consumed event from "
                    + m_SourceMember + " Key: " + syncPacketToConsume.m_Key
                    + " operation: " + syncPacketToConsume.m_OpCode);
        }

        return true;
    }

    /**
     * case when there are missed packets on the target side, we will involve
     * HeartBeat handler to resolve this situation
     * 
     * @param ex
     */
    private void fireHeartBeatMissedKey(MissedSequencePacketException ex)
    {
        // in case when the previous fail operation leads to reset the
        // _heartBeatHandler, do nothing
        IHeartBeatHandler heartBeatHandler = _heartBeatHandler;
        if (heartBeatHandler == null)
            return;

        try
        {
            if (_logger.isLoggable(Level.FINE))
            {
                _logger.log(Level.FINE,
                        new StringBuffer().append(m_QueueName).append(" : TodoQueueProcessor ")
                                .append(ex.getMessage()).toString(),
                        ex);
            }

            _lastSentHeartBeatTimeStamp = SystemTime.timeMillis();

            heartBeatHandler.fireHeartBeatStatus(_TQSessionID,
                    ex.getLastProcessedKey(),
                    ex.getLastUnConsumedReceivedKey(),
                    ex.getLastMissedKey());

        }
        catch (Exception e)
        {
            // set heartBeat as not available
            _heartBeatHandler = null;
            if (_logger.isLoggable(Level.FINE))
            {
                _logger.log(Level.FINE, new StringBuffer().append("TodoQueueProcessor: ").append(
                        m_SourceMember).append(" failed to send HeartBeatEvent, Source: ").append(
                        m_SourceMember).append(" is not alive.").toString(),
                        e);
            }
        }
    }

    public void close()
    {
        // Unlocked fast path, repeated under the lock so only one caller releases the latches.
        if (m_IsClosed)
            return;

        _WriteLock.lock();
        try
        {
            if (m_IsClosed)
                return;

            m_IsClosed = true;
            m_IsInitialized = false;

            // release latches for missed packets
            for (CountDownLatch latch : _missedPacketLatch.values())
                latch.countDown();
            _missedPacketLatch.clear();
        }
        finally
        {
            _WriteLock.unlock();
        }

        if (_logger.isLoggable(Level.FINE))
        {
            _logger.fine("TodoQueueProcessor : " + m_SourceMember
                    + " closed successfully.");
        }
    }

    public String getSourceMember()
    {
        return m_SourceMember;
    }

    public IHeartBeatHandler getHeartBeatHandler()
    {
        return _heartBeatHandler;
    }

    public void setHeartBeatHandler(IHeartBeatHandler beatHandler)
    {
        this._heartBeatHandler = beatHandler;
    }

    public long getLastKeyProcessed()
    {
        // Uses the write lock, which the thread running _consume already holds (the lock is
        // reentrant).
        _WriteLock.lock();
        try
        {
            return _lastKeyProcessed - 1; // holds the next expected key
        }
        finally
        {
            _WriteLock.unlock();
        }
    }

    public long getLastSentHeartBeatTimeStamp()
    {
        return _lastSentHeartBeatTimeStamp;
    }

    /**
     * @return the _lastUnConsumedReceivedKey
     */
    public long getLastUnConsumedReceivedKey()
    {
        return _lastUnConsumedReceivedKey;
    }

    public long getSessionID()
    {
        return _TQSessionID;
    }

}
