/*
 * Reorders incoming notify events per space by sequence number and hands them to one delivery task
 * at a time. notify parks each event in its space's early map, moves every event that is now in
 * sequence into the shared _events queue, and submits a pool task only when none is active.
 * deliver drains the queue on that task and clears _delivering under the same lock once it finds
 * the queue empty. The queue, both maps and the flag are all guarded by _events, which keeps the
 * order across concurrent notify callers.
 */
package com.torvelio.core.client;

import com.mileren.events.GSEventRegistration;
import com.mileren.events.ManagedRemoteEventListener;
import com.torvelio.kernel.WorkingGroup;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.id.Uuid;

/**
 * Delivers events to the wrapped listener one at a time, in the order of their sequence numbers
 * (the space numbers each template's events from 0 and may send them on several threads), per
 * space, on a thread of the given pool: the caller of {@link #notify(RemoteEvent)} only queues the
 * event.
 */
public class FifoDelegatorListener implements ManagedRemoteEventListener {

    private static final Logger _logger = Logger.getLogger("com.mileren.core.notify");

    private final RemoteEventListener _listener;
    private final WorkingGroup<Runnable> _threadPool;

    /** events not yet delivered, oldest first; guarded by itself */
    private final LinkedList<RemoteEvent> _events = new LinkedList<RemoteEvent>();

    /** true while a delivery task is queued or running; guarded by _events */
    private boolean _delivering;

    /** per space: the sequence number due next and the events that came before their turn; guarded by _events */
    private final Map<Uuid, Map<Long, RemoteEvent>> _early = new HashMap<Uuid, Map<Long, RemoteEvent>>();
    private final Map<Uuid, Long> _next = new HashMap<Uuid, Long>();

    public FifoDelegatorListener(RemoteEventListener listener, WorkingGroup<Runnable> threadPool) {
        _listener = listener;
        _threadPool = threadPool;
    }

    public void notify(RemoteEvent theEvent) {
        synchronized (_events) {
            // Every event must be an EntryArrivedRemoteEvent; any other RemoteEvent type fails
            // this cast with a ClassCastException before anything is queued.
            Uuid space = ((EntryArrivedRemoteEvent) theEvent).getSpaceUuid();
            Map<Long, RemoteEvent> early = _early.get(space);
            if (early == null)
                _early.put(space, early = new HashMap<Long, RemoteEvent>());
            early.put(theEvent.getSequenceNumber(), theEvent);
            // A space not seen before starts at sequence 0. Example: with next at 0, events 1 and
            // 2 arrive first and wait in early; when 0 arrives the loop moves 0, 1 and 2 into
            // _events and stores next as 3.
            long next = _next.containsKey(space) ? _next.get(space) : 0;
            for (RemoteEvent event; (event = early.remove(next)) != null; next++)
                _events.addLast(event);
            _next.put(space, next);
            // Returning here while a task is active keeps delivery single-threaded, because the
            // running deliver loop picks up the events just queued.
            if (_delivering || _events.isEmpty())
                return;
            _delivering = true;
        }
        // The task is submitted outside the lock, so the pool call never holds up other notify
        // callers.
        _threadPool.execute(new Runnable() {
            public void run() {
                deliver();
            }
        });
    }

    /** Delivers the queued events in order until the queue is empty. */
    private void deliver() {
        while (true) {
            RemoteEvent event;
            synchronized (_events) {
                // The flag is cleared in the same critical section that sees the empty queue. A
                // concurrent notify therefore either queues its event before this check or sees
                // _delivering as false and starts a new task, so no event is left waiting.
                if (_events.isEmpty()) {
                    _delivering = false;
                    return;
                }
                event = _events.removeFirst();
            }
            try {
                // The listener is called without the lock held, so notify can keep queuing while a
                // slow listener runs.
                _listener.notify(event);
            } catch (Throwable e) {
                // A failing listener loses this event only; the following ones are still delivered.
                if (_logger.isLoggable(Level.FINE))
                    _logger.log(Level.FINE, "FIFO notify listener failed for event " + event, e);
            }
        }
    }

    public void init(GSEventRegistration registration) throws RemoteException {
        if (_listener instanceof ManagedRemoteEventListener)
            ((ManagedRemoteEventListener) _listener).init(registration);
    }

    public void shutdown(GSEventRegistration registration) throws RemoteException {
        if (_listener instanceof ManagedRemoteEventListener)
            ((ManagedRemoteEventListener) _listener).shutdown(registration);
    }

    public boolean supports(Feature feature) throws RemoteException {
        if (_listener instanceof ManagedRemoteEventListener)
            return ((ManagedRemoteEventListener) _listener).supports(feature);
        return false;
    }
}
