/*
 * Forwards space events to a user listener and drops those the event reports as not acceptable for
 * _filterID. With FIFO enabled, notify picks a FifoDelegatorHolder by the Uuid of the source space
 * and creates it on first use. Each holder buffers events by sequence number, and its own daemon
 * thread delivers them in ascending order starting at the configured offset, waiting whenever the
 * next number has not arrived. The arriving thread and the delivery thread meet through a signaled
 * flag under a shared lock. close halts each holder's thread and empties the map.
 */
package com.torvelio.core.client;

import edu.emory.mathcs.backport.java.util.concurrent.ConcurrentHashMap;
import edu.emory.mathcs.backport.java.util.concurrent.atomic.AtomicLong;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.event.UnknownEventException;
import net.jini.id.Uuid;
import net.jini.id.UuidFactory;

/**
 * NotifyDelegatorListener encapsulates the <code>RemoteEventListener</code> callback from the Space.
 */
public class NotifyDelegatorListener implements RemoteEventListener, Serializable {

    private static final Logger _logger = Logger.getLogger("com.mileren.core.notify");
    /**
     * Set to a random Uuid only by the FIFO-aware constructors; the two-argument constructor
     * leaves it null.
     */
    public String m_Uuid; // Uuid by which it is identified
    private Uuid m_ownerUuid;
    private RemoteEventListener m_UserSuppliedListener;
    public boolean m_fifoEnabled;
    /**
     * First sequence number every holder expects, including holders created later for other
     * spaces.
     */
    public long m_fifoOffset;
    
	/**
	 * Map< space UUID, FifoDelegatorHolder >
	 */
    public ConcurrentHashMap m_fifoDelegatorMap;
    /**
     * When non-null, notifyEvent silently drops events that fail isAcceptableByFilter for this ID.
     */
    public String _filterID;

    private final class FifoDelegatorHolder implements Serializable {
        /**
         * Sequence number of the next event to deliver; only the delivery thread advances it.
         */
        private AtomicLong nextInOrder;
        /**
         * Pending events keyed by sequence number; a later event with the same number replaces an
         * undelivered earlier one, and numbers below nextInOrder are never picked up.
         */
        private Map fifoMap;
        private FifoDelegatorThread fifoDelegatorThread;

        public FifoDelegatorHolder(long fifoOffset){
            nextInOrder = new AtomicLong(fifoOffset);
            fifoMap = new ConcurrentHashMap();
            // The thread starts here, so each holder, and therefore each source space, has its own
            // delivery thread.
            fifoDelegatorThread = new FifoDelegatorThread("NotifyDelegatorListener:FifoDelegatorThread");
        }

        /**
         * The event is stored before the check so the woken thread finds it. For example, with
         * offset 0, if event 1 arrives first it is only stored; when event 0 arrives the thread is
         * signaled, delivers 0, then finds 1 already waiting, delivers it, and waits for 2.
         */
        public void notify(RemoteEvent theEvent){
            Long sn = Long.valueOf(theEvent.getSequenceNumber());
            fifoMap.put(sn, theEvent);
            if (theEvent.getSequenceNumber() == nextInOrder.get())
                fifoDelegatorThread.signal();
        }

        public void close() {
            fifoDelegatorThread.halt();
        }

        final NotifyDelegatorListener outerListener() {
            return NotifyDelegatorListener.this;
        }

        private final class FifoDelegatorThread extends Thread {
            public boolean running = true;
            public boolean signaled = false;
            public Object lock = new Object();

            public final FifoDelegatorHolder holder;

            public FifoDelegatorThread(String name) {
                super();
                holder = FifoDelegatorHolder.this;
                setName(name);
                setDaemon(true);
                start();
            }

            /**
             * The counter advances after every delivery even when the listener throws, because
             * deliverEvent catches everything.
             */
            public void run() {
                while(running && !isInterrupted()) {
                    Long sn = Long.valueOf(holder.nextInOrder.get());
                    RemoteEvent event = (RemoteEvent) holder.fifoMap.remove(sn);
                    if (event == null) {
                        awaitEvent();
                    } else {
                        deliverEvent(event);
                        holder.nextInOrder.incrementAndGet();
                    }
                }
            }
            private void deliverEvent(RemoteEvent event) {
                try {
                    holder.outerListener().notifyEvent(event);
                } catch (Throwable e) {
                    String logMsg = new StringBuffer()
                        .append("Notify failed while delegating to supplied listener on event: ")
                        .append(event).append(" [ Seq. ")
                        .append(event.getSequenceNumber())
                        .append(" ]")
                        .append(e.getMessage())
                        .toString();
                    System.err.println(logMsg);
                    e.printStackTrace();
                }
            }
            /**
             * The signaled flag remembers a signal that came while the thread was checking the
             * map, so the wait is skipped instead of losing it; the flag is cleared either way.
             */
            private void awaitEvent() {
                synchronized(lock) {
                    if (!signaled) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                            // An interrupt during the wait restores the thread's interrupt status
                            // and ends the loop.
                            interrupt();
                            running = false;
                        }
                    }
                    signaled = false;
                }
            }
            private void signal() {
                synchronized(lock) {
                    signaled = true;
                    lock.notify();
                }
            }
            /**
             * Clearing running alone would leave a waiting thread asleep, so halt also signals to
             * wake it.
             */
            private void halt() {
                running = false;
                signal();
            }
        }
    }

    public NotifyDelegatorListener(Uuid ownerUuid, RemoteEventListener userSuppliedListener) {
        m_UserSuppliedListener = userSuppliedListener;
        m_ownerUuid = ownerUuid;
    }
    
    public NotifyDelegatorListener(Uuid ownerUuid, RemoteEventListener userSuppliedListener, boolean fifoEnabled) {
        this(ownerUuid, userSuppliedListener, fifoEnabled, 0);
    }
    
    public NotifyDelegatorListener(Uuid ownerUuid, RemoteEventListener userSuppliedListener, boolean fifoEnabled, long fifoOffset) {
        m_UserSuppliedListener = userSuppliedListener;
        m_fifoEnabled = fifoEnabled;
        m_Uuid = UuidFactory.generate().toString();
        m_ownerUuid = ownerUuid;
        m_fifoOffset = fifoOffset;
        
        // The owner space's holder is created up front, so its thread is running before any event
        // arrives.
        if (m_fifoEnabled) {
            m_fifoDelegatorMap = new ConcurrentHashMap();
            m_fifoDelegatorMap.put(m_ownerUuid, new FifoDelegatorHolder(m_fifoOffset));
        }
    }

    public void notify(RemoteEvent theEvent) throws UnknownEventException, RemoteException   {
        if (m_fifoEnabled){
            // The source space's Uuid selects the holder, so order is kept within each space but
            // not across spaces.
            Uuid owner = ((EntryArrivedRemoteEvent)theEvent).getSpaceUuid();
            FifoDelegatorHolder holder = (FifoDelegatorHolder) m_fifoDelegatorMap.get(owner);
            if (holder == null) {
                FifoDelegatorHolder newHolder = new FifoDelegatorHolder(m_fifoOffset);
                // putIfAbsent settles a race between two first events from the same space, so both
                // use the holder that was stored.
                FifoDelegatorHolder oldHolder = (FifoDelegatorHolder) m_fifoDelegatorMap.putIfAbsent(owner, newHolder);
                holder = (oldHolder == null ? newHolder : oldHolder); 
            }
            holder.notify(theEvent);
        }
        else
            notifyEvent(theEvent);
    }
    
    private void notifyEvent(RemoteEvent theEvent) throws RemoteException, UnknownEventException {
        if (_filterID != null && !((EntryArrivedRemoteEvent) theEvent).isAcceptableByFilter(_filterID))
            return;
        
        // The entering and exiting trace records are built only when FINER is enabled.
        if (_logger.isLoggable(Level.FINER)) _logger.entering(this.getClass().getName(), m_UserSuppliedListener.getClass().getName() + "#notify", new Object[] {theEvent});
        m_UserSuppliedListener.notify(theEvent);
        if (_logger.isLoggable(Level.FINER)) _logger.exiting(this.getClass().getName(), m_UserSuppliedListener.getClass().getName() + "#notify");
    }

    public void close() {
        // The map is null when FIFO was never enabled; each holder's thread is halted before its
        // entry is removed.
        if (m_fifoDelegatorMap != null) {
            for (Iterator iterator = m_fifoDelegatorMap.values().iterator(); iterator.hasNext();) {
                FifoDelegatorHolder holder = (FifoDelegatorHolder) iterator.next();
                holder.close();
                iterator.remove();
            }
        }
    }

    public String getUUID() {
        return m_Uuid;
    }

    public boolean isFifoEnabled() {
        return m_fifoEnabled;
    }

    public RemoteEventListener getRemoteEventListener() {
        return m_UserSuppliedListener;
    }
}
