/*
 * Tracks outstanding synchronous multicast events and resends a heartbeat event for each until it
 * is unregistered. register stores an addressed heartbeat event under the event's UID. A daemon
 * thread resends each unacked entry once it is a full period old. unregister removes the entry,
 * marks it acked, changes its type and payload and sends it one last time. The loop and unregister
 * both read and write an entry's fields under that entry's own lock.
 */
package com.torvelio.support;

import com.torvelio.kernel.ManagedRunnable;
import com.torvelio.core.cluster.sync_replication.MulticastEvent;
import com.torvelio.kernel.time.SystemTime;

import edu.emory.mathcs.backport.java.util.concurrent.ConcurrentHashMap;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The MulticastHeartBeatController keeps track of registered events,
 * resends their heartbeat events if not acked after a given interval, and
 * handles unregistration.
 */
public class MulticastHeartBeatController extends ManagedRunnable implements Runnable
{
    /** Map of pending requests.  */
    private Map pendingAcks;
    /** Background service thread. */
    private Thread thread;

    /** Time to wait for ACK before retransmit. */
    private long heartbeatPeriod;

    /** Dispatcher instance */
    private MulticastEventManager eventManager;

    private DatagramSocket socket;

    static private final Logger logger = Logger.getLogger("com.mileren.core.cluster.sync_replication");

    /** Pending request entry for keeping track of outstanding requests. */
    private static final class AckEntry
    {
        public long seqNum;
        public boolean acked;

        public MulticastEvent event;
        /**
         * Never refreshed, so once an entry is a full period old, every later pass resends it.
         */
        public long timestamp = SystemTime.timeMillis();

        public AckEntry(MulticastEvent event)
        {
            this.seqNum     = event.seqNum;
            this.event      = event;
        }
    }

    public MulticastHeartBeatController(long heartbeatPeriod, MulticastEventManager eventManager, DatagramSocket socket)
    {
        this.heartbeatPeriod = heartbeatPeriod;
        this.eventManager    = eventManager;
        this.pendingAcks     = new ConcurrentHashMap();
        this.socket          = socket;
    }

    public void startController()
    {
        // Daemon, so it does not keep the JVM alive; stopController only requests shutdown, which
        // the loop sees after its current sleep, up to one heartbeatPeriod later.
        thread = new Thread(this, eventManager.getNamePrefix() + "-MulticastHeartBeatController");
        thread.setDaemon(true);
        thread.start();
    }

    public void stopController()
    {
        requestShutdown();
    }

    public void run()
    {
        while(!shouldShutdown())
        {
            // iterate whole request list and retransmit
            if (!pendingAcks.isEmpty())
            {
                long currentTime = SystemTime.timeMillis();

                for (Iterator it=pendingAcks.values().iterator(); it.hasNext();)
                {
                    AckEntry entry = (AckEntry)it.next();
                    // Pairs with the lock in unregister: an entry the iterator returns after
                    // removal is already marked acked and is skipped.
                    synchronized(entry)
                    {
                        // With a 500 ms period, an entry created at t=1000 is skipped by a pass at
                        // t=1400 and resent by a pass at t=1500 or later.
                        if (!entry.acked && (currentTime - entry.timestamp) >= heartbeatPeriod)
                            sendEvent(entry.event);
                    }
                } // for
            } // if

            // sleep
            try
            {
                Thread.sleep(heartbeatPeriod);
            }
            catch (InterruptedException ie)
            {
                if (logger.isLoggable(Level.FINEST))
                    logger.log(Level.FINEST, Thread.currentThread().getName()+" interrupted.", ie);

                // Restores the interrupt flag and leaves at once, without waiting for a shutdown
                // request.
                Thread.currentThread().interrupt();
                break;
            }

        } // while
    }

    /** Sync retransmit specified event. */
    public void sendEvent(MulticastEvent event)
    {
        InetAddress address = event.getAddress();
        int port            = event.getPort();

        // Failures are logged and not rethrown; a still pending entry is tried again on the next
        // pass, but the last send from unregister is not repeated.
        try
        {
            eventManager.sendEventToAddress(socket, address, port, event);
        }
        catch(Exception e)
        {
            if (logger.isLoggable(Level.FINE))
                logger.log(Level.FINE, thread.getName()+" Failed to send ACK-" + event, e);
        }
    }

    public void register(MulticastEvent event)
    {
        // Such events get no entry, so a later unregister of them finds nothing and only logs.
        if (event.isAsyncMode || event.isOneWay)
            return;

        MulticastEvent heartBeatEvent = eventManager.eventFactory.createAddressedEvent((short) 2, event.eventUID, event._address, event._port);
        AckEntry entry = new AckEntry(heartBeatEvent);

        // Keyed by eventUID, so registering the same UID again replaces the earlier entry.
        pendingAcks.put(event.eventUID, entry);

        if (logger.isLoggable(Level.FINE))
            logger.fine("MulticastHeartBeatController registered - " + event);
    }

    public void unregister(MulticastEvent event)
    {
        AckEntry entry = (AckEntry)pendingAcks.remove(event.eventUID);

        if (entry == null)
        {
            if (logger.isLoggable(Level.FINE))
                logger.fine("MulticastHeartBeatController InternalError: Already unregistered " + event);
            return;
        }

        synchronized(entry)
        {
            entry.acked             = true;
            entry.event.eventType   = 3;
            entry.event.eventObj    = event.eventObj;
        }

        // send the updated event once more
        sendEvent(entry.event);

        if (logger.isLoggable(Level.FINE))
            logger.fine("MulticastHeartBeatController unregistered - " + event);
    }

    public void waitWhileFinish()
    {
    }
}
