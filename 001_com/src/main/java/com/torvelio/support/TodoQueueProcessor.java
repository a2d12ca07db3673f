/*
 * Applies replication packets from one source member in key order, holding early arrivals until
 * the gap before them is filled. initialize sets the session and the next expected key.
 * processPackets discards packets from other sessions or already processed, adds the rest to a
 * pending set and hands each to the consumer while its key equals nextKey. When the head leaves a
 * gap, consume waits on a per-key latch for the missing packet to be consumed, and on timeout
 * reports the keys through the heartbeat handler or rethrows. The read-write lock, volatile keys
 * and latch map are shared between calling threads.
 */
package com.torvelio.support;

import com.torvelio.core.UnknownTypeException;
import com.torvelio.core.cluster.RedoLogCapacityEvent;
import com.torvelio.core.cluster.SyncPacket;
import com.torvelio.core.cluster.sync_replication.IHeartBeatHandler;
import com.torvelio.core.cluster.sync_replication.ITodoQueueConsumer;
import com.torvelio.core.cluster.sync_replication.MissedSequencePacketException;
import com.torvelio.core.cluster.sync_replication.SyncReplicationException;
import com.torvelio.core.cluster.sync_replication.TodoQueueInitException;
import com.torvelio.kernel.time.SystemTime;

import edu.emory.mathcs.backport.java.util.concurrent.ConcurrentHashMap;
import edu.emory.mathcs.backport.java.util.concurrent.CountDownLatch;
import edu.emory.mathcs.backport.java.util.concurrent.TimeUnit;
import edu.emory.mathcs.backport.java.util.concurrent.locks.Lock;
import edu.emory.mathcs.backport.java.util.concurrent.locks.ReadWriteLock;
import edu.emory.mathcs.backport.java.util.concurrent.locks.ReentrantReadWriteLock;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.space.InternalSpaceException;

public class TodoQueueProcessor {

    /**
     * Received packets not yet consumed, in the comparator's order; the processing loop only tries
     * first() against nextKey, and addPacket compares new keys with last().
     */
    private final SortedSet pendingPackets;
    private final String sourceMemberName;
    private boolean closed = true;
    /**
     * Milliseconds a thread waits in waitForMissingPackets for a missing packet before a heartbeat
     * is considered.
     */
    private final long awaitTimeout;


    private boolean initialized;
    /**
     * Key of the next packet that may be consumed; the last processed key is nextKey - 1. Volatile
     * because processPackets reads it with no lock held.
     */
    private volatile long nextKey;
    /**
     * Highest key received: set to the init key by initialize and raised by addPacket.
     */
    public volatile long lastUnConsumedReceivedKey;

    /**
     * When null, a timed-out gap is rethrown to the caller instead of reported, and addPacket
     * drops no packets; fireHeartBeat clears it when sending fails.
     */
    private IHeartBeatHandler heartBeatHandler;
    private volatile long lastHeartBeatTime;


    /**
     * Session the queue was initialized for; events carrying any other session id are discarded.
     */
    private long replicationSessionId;
    private final String consumerName;
    private final ITodoQueueConsumer consumer;

    /*
    * Write lock guards initialization, closing and packet consumption;
    * read lock guards state checks.
    */
    private final ReadWriteLock rwLock = new ReentrantReadWriteLock();
    private final Lock readLock = rwLock.readLock();
    private final Lock writeLock = rwLock.writeLock();

    /**
     * Maps a Long key to the CountDownLatch that waiters block on until the packet with that key
     * is consumed or the queue is closed.
     */
    private final ConcurrentHashMap latches = new ConcurrentHashMap();

    /**
     * Cap on pending packets, enforced in addPacket only while a heartbeat handler is set and the
     * packet does not come from a union notify.
     */
    private static final int MAX_PENDING_WITHOUT_HEARTBEAT = 10000;

    final static private Logger logger =
            Logger.getLogger("com.mileren.core.cluster.sync_replication");

    /**
     * Prints pending keys and key counters to standard output under the read lock, so the snapshot
     * is not taken mid-consumption.
     */
    public void dump(){
      readLock.lock();
      try {
          SyncPacket[] array = (SyncPacket[]) pendingPackets.toArray( new SyncPacket[0]);
          System.out.println("\n\n\n========   DUMP   ================");
          for (SyncPacket p:array)
              System.out.println(p.m_Key);

          System.out.println("_lastKeyProcessed: " + getLastProcessedKey());
          System.out.println("_lastUnConsumedReceivedKey: " + lastUnConsumedReceivedKey);
          System.out.println("_TQSessionID: " + replicationSessionId);
          System.out.println(" Size : " + array.length);
          System.out.println(" isHeartBeadEnabled : " + (heartBeatHandler != null));
      }finally{
          readLock.unlock();
      }
    }

    public TodoQueueProcessor(ITodoQueueConsumer consumer, String sourceMemberName, long awiatTimeout) {
        this.consumerName = consumer.getName();
        this.consumer = consumer;
        this.sourceMemberName = sourceMemberName;
        this.awaitTimeout = awiatTimeout;
        this.pendingPackets = new TreeSet(new SyncPacketKeyComparator());
        lastUnConsumedReceivedKey = -1;
    }


    /**
     * Under the write lock, closes the queue first, which releases every waiting thread, then
     * resets it to accept packets from key onward; initialize(100, s) makes 100 the next key and
     * 99 the last processed.
     */
    public void initialize( long key, long replicationSessionId) {
        writeLock.lock();
        // close takes the write lock again, which works because the write lock of a
        // ReentrantReadWriteLock is reentrant.
        close();
        try {
            this.replicationSessionId = replicationSessionId;
            this.nextKey = key;
            this.lastUnConsumedReceivedKey = key;

            this.initialized = true;
            this.pendingPackets.clear();
            this.closed = false;
        } finally {
            writeLock.unlock();
        }
        if (logger.isLoggable(Level.FINE))
            logger.fine("TodoQueueProcessor : " + this.sourceMemberName + " set TodoQueueInit key : " + key +
                    " Replication Session ID : " + replicationSessionId);
    }

    /**
     * A key gap reaches the caller only when the wait timed out, the queue is still open and no
     * heartbeat handler is set; with a handler the keys are reported instead, and if the packet
     * arrived in time, or a handler is set and another thread already waits on that key, nothing
     * is thrown.
     */
    public void consume(Object syncPacketEvent, boolean fromUnionNotify, long SessionIdOfsyncPacketEvent) throws TodoQueueInitException, MissedSequencePacketException, UnknownTypeException, SyncReplicationException {
        try {
            processPackets(syncPacketEvent, fromUnionNotify, SessionIdOfsyncPacketEvent);
        } catch (MissedSequencePacketException e) {
            if (waitForMissingPackets(e) && !closed) {
                if (heartBeatHandler == null)
                    throw e;
                fireHeartBeat(e);
            }
        }
    }


    public void processPackets(Object syncPacketEvent, boolean fromUnionNotify, long SessionIdOfsyncPacketEvent) throws TodoQueueInitException, MissedSequencePacketException, UnknownTypeException, SyncReplicationException {
        List syncPacketList = null;
        SyncPacket lastSyncPacket;

        if (syncPacketEvent == null) {
            if (logger.isLoggable(Level.SEVERE))
                logger.severe("TodoQueueProcessor: Received SyncPacketEvent==null from " + this.sourceMemberName + " member");
            throw new InternalSpaceException("TodoQueueProcessor: Received SyncPacketEvent==null from " + this.sourceMemberName + " member.");
        }

        readLock.lock();
        try {
            if (!initialized) {
                if (logger.isLoggable(Level.FINE))
                    logger.fine(consumerName + " : TodoQueue not initialized current key : " + nextKey);
                throw new TodoQueueInitException(consumerName + " : TodoQueue not initialized current key : " + nextKey, nextKey);
            }

            /**
             * if the input SyncPacket is part of old Replication SessionID(and not of TodoQ current SessionID)
             * reject it.
             **/
            if (this.replicationSessionId != SessionIdOfsyncPacketEvent) {
                if (logger.isLoggable(Level.FINE))
                    logger.fine(consumerName + " : TodoQueue received SyncEvent which not belongs to current " +
                            "TQ-SessionID(Maybe from old session). " +
                            "SyncEventSessionID: " + SessionIdOfsyncPacketEvent +
                            " TodoQueueSessionID: " + replicationSessionId +
                            ". Event will be discarded.");
                // Events from another session are dropped silently, without an exception.
                return;
            }

        } finally {
            readLock.unlock();
        }

        if (syncPacketEvent instanceof List) {
            syncPacketList = (List) syncPacketEvent;
            // the first packet may be a redo log capacity event (op code 4) that re-initializes the queue
            SyncPacket syncPacket = (SyncPacket) syncPacketList.get(0);
            // Only a RedoLogCapacityEvent with op code 4 as first element triggers this; it is
            // removed from the caller's list and its key becomes the new next key, discarding any
            // pending packets.
            if ((syncPacket.m_OpCode == 4) &&
                    (syncPacket instanceof RedoLogCapacityEvent)) {
                syncPacketList.remove(0);
                writeLock.lock();
                try {
                    initialize(syncPacket.m_Key, SessionIdOfsyncPacketEvent);
                } finally {
                    writeLock.unlock();
                }
            }
            // Only the last packet's key decides whether the batch is stale; earlier packets are
            // filtered one by one in addPacket.
            lastSyncPacket = (SyncPacket) syncPacketList.get(syncPacketList.size() - 1);
        } else
            lastSyncPacket = (SyncPacket) syncPacketEvent;

        // Unlocked fast path: with nextKey 101 (last processed 100), a batch ending at key 100 or
        // lower is already applied and returns.
        if (nextKey - 1 >= lastSyncPacket.m_Key)
            return;

        writeLock.lock();
        try {
            long expectedTodoQueueKey = nextKey - 1;
            // Checked again because another thread may have closed, re-initialized or advanced the
            // queue after the unlocked check.
            if (closed || this.replicationSessionId != SessionIdOfsyncPacketEvent || expectedTodoQueueKey >= lastSyncPacket.m_Key)
                return;

            addPackets(syncPacketList, lastSyncPacket, expectedTodoQueueKey, fromUnionNotify);

            // Consumes from the head while each head key equals nextKey; consumePacket removes it,
            // so the loop ends when the set is empty or a gap is found.
            while (!pendingPackets.isEmpty()) {
                SyncPacket packet = (SyncPacket) pendingPackets.first();
                if (!consumePacket(packet)) {
                    // A gap: nextKey 101 with pending keys 103 and 104 throws with last processed
                    // 100 and hole end 103, and 103 and 104 stay pending for a later call.
                    final long lastProcessedKey = getLastProcessedKey();
                    throw new MissedSequencePacketException("Missed some of SyncPackets from " + sourceMemberName + " member. " +
                            "LastProcessedKey :" + lastProcessedKey +
                            " TodoQueue end hole key : " + packet.m_Key, lastProcessedKey, lastUnConsumedReceivedKey, packet.m_Key);
                }
            }

        } finally {
            writeLock.unlock();
        }
    }

    private void addPackets(List syncPacketList, SyncPacket packet, long expectedTodoQueueKey, boolean fromUnionNotify) {
        if (syncPacketList != null) {
            for (Iterator iter = syncPacketList.iterator(); iter.hasNext(); ) {
                SyncPacket syncPacket = (SyncPacket) iter.next();
                addPacket(syncPacket, expectedTodoQueueKey, fromUnionNotify);
            }
        } else {
            addPacket(packet, expectedTodoQueueKey, fromUnionNotify);
        }


    }

    /**
     * Called under the write lock from processing; packets at or below expectedTodoQueueKey are
     * already processed and ignored.
     */
    public void addPacket(SyncPacket packet, long expectedTodoQueueKey, boolean fromUnionNotify) {
        final SyncPacket lastPacket = pendingPackets.isEmpty() ? null : (SyncPacket) pendingPackets.last();

    /* guard pending packets, without heart beat mechanism - peer members might not be alive, stop waiting
    * in order to prevent out of memory */
        if (expectedTodoQueueKey < packet.m_Key &&
                (heartBeatHandler == null || fromUnionNotify || lastPacket == null || pendingPackets.size() <= MAX_PENDING_WITHOUT_HEARTBEAT || packet.m_Key - 1 <= lastPacket.m_Key)) {
            // With a handler set, over 10000 pending and no union notify, only keys up to the last
            // pending key plus one get here: with last key 5000, 5001 is kept and 5003 dropped.
            pendingPackets.add(packet);
            // Keeps the highest key received, which gap exceptions and heartbeats report.
            if (packet.m_Key > lastUnConsumedReceivedKey)
                lastUnConsumedReceivedKey = packet.m_Key;
        }

    }

    /**
     * @return whether we need to send heart beat event (didn't get missing packets).
     */
    private boolean waitForMissingPackets(MissedSequencePacketException mspe) {
        boolean sendHeartBeat = false;
        CountDownLatch latch = null;
        // The exception carries the key ending the hole; waiting is on the key before it, so for
        // hole end 103 the thread waits until packet 102 is consumed.
        final long lastMissedKey = mspe.getLastMissedKey() - 1;
        readLock.lock();
        try {
            final long lastProcessesKey = nextKey - 1;
            // No wait is needed when that key has already been processed by the time this thread
            // checks.
            if (lastProcessesKey < lastMissedKey) {
                latch = new CountDownLatch(1);

                CountDownLatch prev = (CountDownLatch) latches.putIfAbsent(Long.valueOf(lastMissedKey), latch);
                // Another thread already waits on this key: with a heartbeat handler this thread
                // returns at once and leaves reporting to it; without one it shares that latch.
                if (prev != null) {
                    // found previous one
                    if (heartBeatHandler != null)
                        return false;

                    latch = prev;
                }
            }
        } finally {
            readLock.unlock();
        }

        if (latch != null) {
            try {
                // Waits outside the read lock so a consuming thread can take the write lock and
                // count the latch down; an interrupt just ends the wait early.
                latch.await(awaitTimeout, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
            }
            // The entry is removed even when the latch was shared, so a later gap on the same key
            // starts a new wait.
            latches.remove(Long.valueOf(lastMissedKey));
            // Count still 1 means neither consumption of the key nor close() released the latch,
            // so the wait ended by timeout or interrupt.
            sendHeartBeat = latch.getCount() == 1;
        }
        return sendHeartBeat;
    }

    /**
     * Returns false, changing nothing, when the packet is not the next expected key.
     */
    private boolean consumePacket(SyncPacket packet) throws SyncReplicationException, UnknownTypeException {
        if (packet.m_Key != nextKey) {
            return false;
        }

        while (true) {
            try {
                consumer.consumeTodoQueueEvent(sourceMemberName, packet);
            } catch (UnknownTypeException e) {
                // The failed packet leaves the pending set while nextKey stays, so unless it
                // arrives again the next pending packet shows up as a gap.
                pendingPackets.remove(packet);
                if (heartBeatHandler == null)
                    throw e;

                try {
                    // With a handler, the full event is fetched from the source member and
                    // consumption retried with it; if fetching fails the original
                    // UnknownTypeException is thrown.
                    packet = (SyncPacket) heartBeatHandler.retrieveFullSyncEvent(packet);
                    continue;
                } catch (RemoteException ex) {
                    if (logger.isLoggable(Level.FINE))
                        logger.fine("TodoQueueProcessor: UnknownTypeException Failed to retrieve SyncPacket: "
                                + packet.m_Key + " operation: " + packet.m_OpCode + " from Source member " + sourceMemberName);
                    throw e;
                }

            } catch (SyncReplicationException e) {
                pendingPackets.remove(packet);
                throw e;
            }
            break;
        }
        ++nextKey;
        pendingPackets.remove(packet);
        //signal to waiting thread
        CountDownLatch latch = (CountDownLatch) latches.get(Long.valueOf(packet.m_Key));
        // Releases a thread waiting in waitForMissingPackets on this key.
        if (latch != null)
            latch.countDown();
        if (logger.isLoggable(Level.FINER))
            logger.finer("TodoQueueProcessor: Consumed event from " + sourceMemberName + " Key: " +
                    packet.m_Key + " operation: " + packet.m_OpCode);

        return true;
    }

    private void fireHeartBeat(MissedSequencePacketException mse) {
        // Read once into a local because a failed send below sets the field to null and
        // setHeartBeatHandler may replace it.
        IHeartBeatHandler hbHandler = this.heartBeatHandler;

        if (hbHandler == null)
            return;

        try {
            if (logger.isLoggable(Level.FINE))
                logger.log(Level.FINE, consumerName + " : TodoQueueProcessor " +
                        mse.getMessage(), mse);

            lastHeartBeatTime = SystemTime.timeMillis();

            // Sends the three keys carried by the exception: last processed, highest received and
            // hole end.
            hbHandler.fireHeartBeatStatus(mse.getLastProcessedKey(), mse.getLastUnConsumedReceivedKey(), mse.getLastMissedKey());
        } catch (Exception e) {
            // Dropping the handler means later timed-out gaps are rethrown by consume and
            // addPacket stops capping pending packets.
            this.heartBeatHandler = null;
            if (logger.isLoggable(Level.FINE))
                logger.log(Level.FINE, "TodoQueueProcessor: " + sourceMemberName +
                        " failed to send HeartBeatEvent, Source: " + sourceMemberName + " is not alive.", e);
        }
    }

    public void close() {
        // Unlocked early exit, checked again under the write lock so two callers cannot both
        // close.
        if (closed)
            return;

        writeLock.lock();
        try {
            if (closed)
                return;

            closed = true;
            initialized = false;

            // Counting every latch down wakes all waiters; with count 0 they ask for no heartbeat.
            for (Iterator iter = latches.values().iterator(); iter.hasNext(); ) {
                CountDownLatch latch = (CountDownLatch) iter.next();
                latch.countDown();
            }
            latches.clear();

        } finally {
            writeLock.unlock();
        }
        if (logger.isLoggable(Level.FINE))
            logger.fine("TodoQueueProcessor : " + sourceMemberName + " closed successfully.");
    }


    public String getSourceMemberName() {
        return sourceMemberName;
    }

    public IHeartBeatHandler getHeartBeatHandler() {
        return heartBeatHandler;
    }

    public void setHeartBeatHandler(IHeartBeatHandler heartBeatHandler) {
        this.heartBeatHandler = heartBeatHandler;
    }

    /**
     * Derived rather than stored: nextKey 101 means key 100 was the last consumed.
     */
    public long getLastProcessedKey() {
        return nextKey - 1;
    }

    public long getLastHeartBeatTime() {
        return lastHeartBeatTime;
    }

    public long getLastUnConsumedReceivedKey() {
        return lastUnConsumedReceivedKey;
    }
}
