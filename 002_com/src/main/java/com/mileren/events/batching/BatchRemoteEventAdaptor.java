/*
 * Lets a listener that handles only single events receive batches. notifyBatch unpacks a batch and
 * calls the wrapped listener once per event, either one after another on the calling thread or as
 * tasks on the shared thread pool. Single events pass straight through, and init, shutdown and
 * supports are forwarded when the wrapped listener is itself a managed listener.
 */
package com.mileren.events.batching;

import com.mileren.events.GSEventRegistration;
import com.mileren.events.ManagedRemoteEventListener;
import com.torvelio.kernel.WorkingGroup;

import edu.emory.mathcs.backport.java.util.concurrent.Callable;
import edu.emory.mathcs.backport.java.util.concurrent.ExecutionException;
import edu.emory.mathcs.backport.java.util.concurrent.Future;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.event.UnknownEventException;

public class BatchRemoteEventAdaptor implements BatchRemoteEventListener, ManagedRemoteEventListener{
    
    private static final Logger _logger = Logger.getLogger("com.mileren.client");
    
    private RemoteEventListener _listener = null;
    private WorkingGroup<Runnable> _threadPool = null;
    private boolean _parallel = false;
    
    public BatchRemoteEventAdaptor(WorkingGroup<Runnable> threadPool, RemoteEventListener listener, boolean parallel){
        _listener = listener;
        _threadPool = threadPool;
        _parallel = parallel;
    }
    
    /**
     * Wraps one listener call so it can run on the pool; any exception it throws comes back
     * through the future.
     */
    private static class BatchNotifyTask implements Callable {
        
        private RemoteEventListener listener;
        private RemoteEvent event;

        private BatchNotifyTask(RemoteEventListener listener, RemoteEvent event) {
            this.listener = listener;
            this.event = event;
        }
        
        public Object call() throws Exception {
            listener.notify(event);
            return null;
        }
    }

    public void notifyBatch(BatchRemoteEvent batchEvent)
        throws UnknownEventException, RemoteException {
        RemoteEvent[] events = batchEvent.getEvents();
        
        if(_parallel){
            // All events are submitted before any result is awaited, so their deliveries can
            // overlap and may finish in any order.
            List<Future> results = new ArrayList<Future>();
            for (RemoteEvent event : events) {
                Future res = _threadPool.submit(new BatchNotifyTask(_listener, event));
                results.add(res);
            }

            // Results are awaited in submission order; the first unknown-event or remote failure
            // is rethrown as is, and the remaining futures are no longer awaited.
            for (Future res : results) {
                try {
                    res.get();
                } catch (InterruptedException e) {
                    if (_logger.isLoggable(Level.FINE))
                        _logger.log(Level.FINE,"caught exception during event delivery", e);
                } catch (ExecutionException e) {
                    // The pool wraps what the listener threw, so the cause is unwrapped to rethrow
                    // the listener's own checked exceptions.
                    Throwable cause = e.getCause();
                    if (cause instanceof UnknownEventException)
                        throw (UnknownEventException) cause;
                    else if (cause instanceof RemoteException)
                        throw (RemoteException) cause;
                    else {
                        // Other failures are logged and do not stop the wait for later events.
                        if (_logger.isLoggable(Level.FINE))
                            _logger.log(Level.FINE,"caught exception during event delivery", e);
                    }
                }
            }
        }
        else {
            // Serial delivery keeps batch order, and an exception from one event stops delivery of
            // the rest of the batch.
            for (RemoteEvent event : events) {
                _listener.notify(event);
            }
        }
    }

    public boolean supports(Feature feature) throws RemoteException {
        // Batch support is always reported, since this adaptor does the unpacking itself; other
        // features depend on the wrapped listener.
        if (feature == Feature.BATCH)
            return true;
        if (_listener instanceof ManagedRemoteEventListener)
            return ((ManagedRemoteEventListener) _listener).supports(feature);
        return false;
    }

    public void notify(RemoteEvent theEvent) throws UnknownEventException, RemoteException {
        _listener.notify(theEvent);
    }

    public void init(GSEventRegistration registration) throws RemoteException {
        if (_listener instanceof ManagedRemoteEventListener)
            ((ManagedRemoteEventListener) _listener).init(registration);
    }

    public void shutdown(GSEventRegistration registration) throws RemoteException {
        if (_listener instanceof ManagedRemoteEventListener)
            ((ManagedRemoteEventListener) _listener).shutdown(registration);
    }

}
