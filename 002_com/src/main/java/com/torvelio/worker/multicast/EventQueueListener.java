/*
 * Buffers remote entry-arrival events for a single consumer thread. notify and notifyBatch act as
 * producers: they drop events whose context packet belongs to the multicast command entry class
 * and add the rest to an unbounded queue. getNextEvent blocks on that queue. A FlushRemoteEvent
 * sentinel makes the consumer return null without a real event; flush sends one to wake the
 * consumer, and close sends one after emptying the queue.
 */
package com.torvelio.worker.multicast;

import com.mileren.events.batching.BatchRemoteEvent;
import com.mileren.events.batching.BatchRemoteEventListener;
import com.torvelio.core.EntryPacket;
import com.torvelio.core.client.EntryArrivedRemoteEvent;
import com.torvelio.core.client.RemoteEventAccessor;

import java.util.concurrent.LinkedBlockingQueue;
import edu.emory.mathcs.backport.java.util.concurrent.locks.ReadWriteLock;
import edu.emory.mathcs.backport.java.util.concurrent.locks.ReentrantReadWriteLock;

import java.rmi.RemoteException;

import net.jini.core.event.RemoteEvent;
import net.jini.core.event.UnknownEventException;

public class EventQueueListener implements BatchRemoteEventListener {
    /**
     * Unbounded, so add never blocks for capacity; it holds real events mixed with
     * FlushRemoteEvent sentinels.
     */
    private final LinkedBlockingQueue<RemoteEvent> _eventBlockingQueue;
    ReadWriteLock _isClosedLock = new ReentrantReadWriteLock();
    boolean _isClosed = false;

    protected EventQueueListener() {
        _eventBlockingQueue = new LinkedBlockingQueue<RemoteEvent>();
    }

    @Override
    public void notify(RemoteEvent theEvent) throws UnknownEventException, RemoteException {
        final EntryArrivedRemoteEvent event = (EntryArrivedRemoteEvent) theEvent;
        EntryPacket eventContext = RemoteEventAccessor.getEventContextPacket(event);
        // A null context packet gives a null class name, so such an event is queued rather than
        // dropped.
        String clsName = eventContext != null ? eventContext.m_ClassName : null;

        //internal command for multicast replica-manager
        if (MulticastCommandEntry.MULTICAST_COMMAND_CLASSNAME.equals(clsName))
            return;

        try {
            // The read lock lets concurrent notify calls proceed together while excluding close,
            // so no event is added between close clearing the queue and setting its sentinel.
            _isClosedLock.readLock().lock();
            if (_isClosed) {
                return;
            }
            _eventBlockingQueue.add(theEvent);
        } finally {
            _isClosedLock.readLock().unlock();
        }
    }

    /**
     * Handle the delivery of an batch array of {@link com.mileren.events.batching.BatchRemoteEvent} to us.
     */
    @Override
    public void notifyBatch(BatchRemoteEvent theEvents) throws UnknownEventException, RemoteException {
        // Only the first event's packet is checked: a batch that starts with a command entry is
        // dropped whole, otherwise the whole batch goes to notify.
        EntryArrivedRemoteEvent firstEven = (EntryArrivedRemoteEvent) theEvents.getEvents()[0];
        EntryPacket firstPacket = RemoteEventAccessor.getEventContextPacket(firstEven);
        //internal command for multicast replica-manager
        if (firstPacket != null && MulticastCommandEntry.MULTICAST_COMMAND_CLASSNAME.equals(firstPacket.m_ClassName))
            return;

        notify(theEvents);
    }

    public void flush(){
        _eventBlockingQueue.add(new FlushRemoteEvent());
    }

    /**
     * Returns null when the listener is already closed, when a flush or close sentinel is taken,
     * or when the waiting thread is interrupted; callers cannot tell these apart.
     */
    protected EntryArrivedRemoteEvent getNextEvent() {
        try {
            _isClosedLock.readLock().lock();
            if (_isClosed)
                return null;
        } finally {
            _isClosedLock.readLock().unlock();
        }
        try {
            RemoteEvent event = _eventBlockingQueue.take();
            if (event instanceof FlushRemoteEvent)
                return null;
            return (EntryArrivedRemoteEvent) event;
        } catch (InterruptedException e) {
            return null;
        }
    }

    public void close() {
        try {
            _isClosedLock.writeLock().lock();
            _isClosed = true;
            _eventBlockingQueue.clear();
            // wake a consumer still waiting in getNextEvent
            _eventBlockingQueue.add(new FlushRemoteEvent());
        } finally {
            _isClosedLock.writeLock().unlock();
        }
    }

    /**
     * Marker with no payload; only its type matters to getNextEvent.
     */
    public final static class FlushRemoteEvent extends RemoteEvent{
        private static final String EMPTY_STRING = "";

        public FlushRemoteEvent() {
            super(EMPTY_STRING, 0, 0,  null);
        }
    }
}
