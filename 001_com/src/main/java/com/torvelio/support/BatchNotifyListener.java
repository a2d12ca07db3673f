/*
 * Collects the events passed to notify in a pending list, under the listener's lock. They go to
 * the client's batch listener as one BatchRemoteEvent: at once when the count reaches batchSize,
 * or later from a task on a shared daemon timer. That task fires batchTime ms after the first kept
 * event. takePending is the one place that empties the list and cancels the task, so each kept
 * event goes out once whichever path takes it. shutdown first sends what is still kept, then
 * passes on like init.
 */
package com.torvelio.support;

import com.mileren.events.GSEventRegistration;
import com.mileren.events.ManagedRemoteEventListener;
import com.mileren.events.NotifyInfo;
import com.mileren.events.batching.BatchRemoteEvent;
import com.mileren.events.batching.BatchRemoteEventListener;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.event.UnknownEventException;

/**
 * Server half of notify batching. When a client registers with batch parameters
 * (NotifyInfo.setBatchParams) it exports a batch-capable listener (LRMIBatchNotifyDelegatorListener
 * around its BatchRemoteEventListener or BatchRemoteEventAdaptor) and waits for notifyBatch calls.
 * This listener stands for it in the registration: it keeps the registration's events until
 * batchSize of them are there, or batchTime ms after the first of them, and then hands them on in
 * one BatchRemoteEvent.
 */
public class BatchNotifyListener implements ManagedRemoteEventListener
{
    private static final Logger logger = Logger.getLogger("com.mileren.core.notify");

    /**
     * One daemon timer thread serves every batching listener, so it never keeps the JVM alive, and
     * a slow timed send delays the others.
     */
    private static final Timer timer = new Timer("BatchNotifyTimer", true);

    private final BatchRemoteEventListener target;
    private final int batchSize;
    private final long batchTime;

    private final List<RemoteEvent> pending = new ArrayList<RemoteEvent>();
    /**
     * Set while a timed flush is scheduled, so only the first event of a batch schedules one.
     */
    private TimerTask flushTask;

    public BatchNotifyListener(BatchRemoteEventListener target, int batchSize, long batchTime)
    {
        this.target = target;
        this.batchSize = batchSize;
        this.batchTime = batchTime;
    }

    /**
     * The listener a registration with this notify info gets: a BatchNotifyListener when the client
     * asked for batches and sent a batch-capable listener, else the client's listener.
     */
    public static RemoteEventListener listenerOf(NotifyInfo info)
    {
        // Without a batch-capable listener the batch settings are ignored and events go straight
        // to the client's listener.
        if (info.isBatching() && info.getListener() instanceof BatchRemoteEventListener)
            return new BatchNotifyListener((BatchRemoteEventListener) info.getListener(), info.getBatchSize(),
                    info.getBatchTime());
        return info.getListener();
    }

    public void notify(RemoteEvent event) throws UnknownEventException, RemoteException
    {
        RemoteEvent[] batch = null;
        synchronized (this)
        {
            pending.add(event);
            // Example: with batchSize 3 the third event sends all three at once; a batchSize of 0
            // or 1 sends every event alone.
            if (pending.size() >= batchSize)
                batch = takePending();
            else if (flushTask == null && batchTime > 0)
            {
                flushTask = new TimerTask()
                {
                    public void run()
                    {
                        flush();
                    }
                };
                timer.schedule(flushTask, batchTime);
            }
        }
        // Sent outside the lock so other notify calls are not held up by the remote call; unlike
        // in flush, a failure here reaches the caller of notify.
        if (batch != null)
            target.notifyBatch(new BatchRemoteEvent(batch));
    }

    private synchronized RemoteEvent[] takePending()
    {
        // A timer run that starts after a batch already went out finds the list empty and sends
        // nothing, unless new events came in.
        if (flushTask != null)
        {
            flushTask.cancel();
            flushTask = null;
        }
        if (pending.isEmpty())
            return null;
        RemoteEvent[] batch = pending.toArray(new RemoteEvent[pending.size()]);
        pending.clear();
        return batch;
    }

    /** sends what is kept (batch time over, or the registration ends) */
    void flush()
    {
        RemoteEvent[] batch = takePending();
        if (batch == null)
            return;
        try
        {
            target.notifyBatch(new BatchRemoteEvent(batch));
        }
        catch (Exception e)
        {
            // Errors of a timed or shutdown send are only logged at FINE; the events of that batch
            // are not kept for another try.
            if (logger.isLoggable(Level.FINE))
                logger.log(Level.FINE, "failed to send a batch of " + batch.length + " events", e);
        }
    }

    public void init(GSEventRegistration registration) throws RemoteException
    {
        if (target instanceof ManagedRemoteEventListener)
            ((ManagedRemoteEventListener) target).init(registration);
    }

    public void shutdown(GSEventRegistration registration) throws RemoteException
    {
        // Sends the kept events before the client's listener is shut down.
        flush();
        if (target instanceof ManagedRemoteEventListener)
            ((ManagedRemoteEventListener) target).shutdown(registration);
    }

    public boolean supports(Feature feature) throws RemoteException
    {
        // An unmanaged client listener supports no feature.
        return target instanceof ManagedRemoteEventListener && ((ManagedRemoteEventListener) target).supports(feature);
    }
}
