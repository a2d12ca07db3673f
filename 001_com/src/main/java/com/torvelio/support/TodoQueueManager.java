package com.torvelio.support;

import com.torvelio.core.UnknownTypeException;
import com.torvelio.core.cluster.ReplicationException;
import com.torvelio.core.cluster.sync_replication.IHeartBeatHandler;
import com.torvelio.core.cluster.sync_replication.MissedSequencePacketException;
import com.torvelio.core.cluster.sync_replication.TodoQueueInitException;
import com.torvelio.kernel.time.SystemTime;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Manager of the Todo queues of incoming replication packets, one {@link TodoQueueProcessor} per
 * source. For every processor with a registered {@link IHeartBeatHandler} the manager sends
 * heartbeat status at the specified <code>heartBeatInterval</code>.
 */
public class TodoQueueManager
    extends Thread
{
    /**
     * Maps each source lookup name to its processor. Entries are added only inside the
     * synchronized(queues) block of getQueue.
     */
    private HashMap queues = new HashMap();
    private boolean shutdown;
    private long todoQueueTimeout;
    private String spaceName;
    private SyncReplicationController replicationContext;
    public long heartBeatInterval;
    /**
     * Array snapshot of the queues map, rebuilt each time a processor is added. run() iterates
     * this array instead of the map, so it never holds the queues lock.
     */
    private Map.Entry[] queueEntries;

    private static final Logger logger = Logger.getLogger("com.mileren.core.cluster.sync_replication");

    public TodoQueueManager (SyncReplicationController context)
    {
        spaceName = context.getName();
        this.replicationContext = context;
        todoQueueTimeout = 
            context.clusterPolicy.m_ReplicationPolicy.m_SyncReplPolicy.getTodoQueueTimeout();
        heartBeatInterval = 
            context.clusterPolicy.m_ReplicationPolicy.m_SyncReplPolicy.getAsyncOneWayHeartBeatInterval();
        // Daemon thread, so the heartbeat loop does not keep the JVM alive.
        setDaemon(true);
        setName(spaceName + ":TodoQueue-HeartBeat");
    }
    
    /**
     * Set heartbeat handler to the relevant queue processor and starts the heartbeat thread.
     */
    public void setHeartBeatHandler(String sourceLookupName, IHeartBeatHandler handler)
        throws ReplicationException
    {
        // getQueue creates the processor if none exists. With a null handler the processor is
        // still created, but no handler is set and the thread is not started.
        TodoQueueProcessor qProcessor = getQueue(sourceLookupName);
        if (handler != null)
        {
            qProcessor.setHeartBeatHandler(handler);
            try
            {
                // A thread that has already finished cannot be restarted. start() then throws
                // IllegalThreadStateException, which is swallowed. The same catch covers two
                // callers racing to start the thread.
                if (!isAlive())
                    start();
            }
            catch (IllegalThreadStateException itse)
            {
                // thread already has been started
            }
        }
    }
    
    /**
     * Processes the packet (control/data) by the queue processor of the given source.
     */
    public void addPacket(String sourceLookupName, Object packet, boolean workerGenerated, long timeout) 
    throws TodoQueueInitException, MissedSequencePacketException, UnknownTypeException, ReplicationException
    { 
        TodoQueueProcessor qProcessor = getQueue(sourceLookupName);
         
        qProcessor.consume(packet, workerGenerated, timeout);
    }
    
    /**
     * Returns internal Queue processor, associated with given source.
     * If processor is not found, creates new one and puts it into the internal queues map.
     */
    public TodoQueueProcessor getQueue(String source) throws ReplicationException
    {
        // The first read is also taken under the lock. A miss is checked again under the lock, so only one
        // processor is ever created per source.
        TodoQueueProcessor qProcessor;
        synchronized(queues)
        {
            qProcessor = (TodoQueueProcessor)queues.get(source);
        }
        
        if (qProcessor == null)
        { 
            synchronized(queues)
            {
                qProcessor = (TodoQueueProcessor)queues.get(source);
                // it might be the case when the queue for that source has been added by some other thread
                if (qProcessor == null)
                {
                    qProcessor = new TodoQueueProcessor(replicationContext, source, todoQueueTimeout);
                    // Initialize processor to next expected Data Packet Key == last processed data packet key+1.
                    long lastProcesssedKey = replicationContext.getLastKeyProcessed(source);
                    // A key of zero or less means nothing was processed for this source, and the
                    // processor is left uninitialized. Example: last key 41 gives next expected
                    // key 42.
                    if (lastProcesssedKey > 0)
                    {
                        qProcessor.initialize(lastProcesssedKey+1, -1);
                    }
                    // Put into the map before rebuilding the snapshot, so the new processor
                    // appears in queueEntries.
                    queues.put(source, qProcessor);
                    // update internal queueEntries structure.
                    queueEntries = (Map.Entry[])queues.entrySet().toArray(new Map.Entry[queues.size()]);
        
                    if(logger.isLoggable(Level.FINE))
                        logger.fine(spaceName + "-ReplicationTodoQueueManager: Initialized " + source + " queue processor.");
                }
            }
        }
         
        return qProcessor;
    }
    
    /** Todo events sniffer, senses idle packet circulations and sends heartbeat status */
    public void run()
    {
        Map.Entry[] entries;
        while(!shutdown && !isInterrupted())
        {
            // Read once into a local so the whole pass works on a single snapshot, even if
            // getQueue replaces the array meanwhile.
            entries = queueEntries;
            if (entries == null || queueEntries.length <= 0)
                continue;
            
            IHeartBeatHandler hbHandler = null;
            TodoQueueProcessor qProcessor = null;
            String sourceLookupName = null;
            long lastDataPacketToBeConsumed = -1;
            long lastReceivedKey = -1;
            long lstHbTime = 0;
            long lastTimeDiff = 0;
            for (Map.Entry qEntry : entries)
            {
                sourceLookupName = (String)qEntry.getKey();
                qProcessor = (TodoQueueProcessor)qEntry.getValue();
                // take the handler currently registered at the processor
                hbHandler = qProcessor.getHeartBeatHandler();
                
                if (hbHandler == null)
                    continue;
                
                lastDataPacketToBeConsumed = qProcessor.getLastProcessedKey();
                lastReceivedKey = qProcessor.getLastUnConsumedReceivedKey();// key of the last data packet received 
                lstHbTime  = qProcessor.getLastHeartBeatTime();
                // if the last heartbeat is at least heartBeatInterval old, send a new heartbeat status.
                lastTimeDiff = SystemTime.timeMillis() - lstHbTime;
                // Example: interval 1000, last heartbeat at 5000. At time 5900 the difference is
                // 900 and nothing is sent; from 6000 on a heartbeat is sent.
                if(lastTimeDiff >= heartBeatInterval)
                {
                    try
                    { 
                        hbHandler.fireHeartBeatStatus(lastDataPacketToBeConsumed, lastReceivedKey, -1);
                    }
                    catch (RemoteException ex)
                    {
                        // A failed send is only logged. The loop goes on to the next source and
                        // retries on a later pass.
                        if (logger.isLoggable(Level.FINE))
                        { 
                            logger.log(Level.FINE, spaceName +"-TodoQueueHeartBeat: Failed to send HeartBeatEvent, Source: " + 
                                        sourceLookupName + " is not alive.", ex);
                        }
                    }
                }
            }
            
            try
            {
                Thread.sleep(heartBeatInterval);
            }
            catch (InterruptedException ex)
            { 
                if(logger.isLoggable(Level.FINEST))
                    logger.log(Level.FINEST, getName()+" interrupted.", ex);
                // Restores the interrupt status cleared by sleep, so the isInterrupted() check
                // ends the loop.
                interrupt();
            }    
        }
    }
    
    /** Shutdown, close and clear all the Queue processors */
    public void shutdown()
    {
        synchronized (this)
        {
            // The flag is checked under the lock, so a second call returns without closing the
            // processors again.
            if(shutdown)
                return;
            
            for (TodoQueueProcessor qProcessor : (Collection<TodoQueueProcessor>)queues.values())
            {
                qProcessor.close();
            }
            queues.clear();
            // Set only after all processors are closed. The run loop stops at its next condition
            // check.
            shutdown = true;
            
            if (logger.isLoggable(Level.FINE))
                logger.fine(spaceName + "-ReplicationTodoQueueManager shutdown successfully.");
        }
    }

    public String getSpaceName() {
        return spaceName;
    }    
}
