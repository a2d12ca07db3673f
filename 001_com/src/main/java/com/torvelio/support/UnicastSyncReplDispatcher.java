package com.torvelio.support;

import com.torvelio.kernel.pool.ResourcePool;
import com.torvelio.core.cluster.ClusterPolicy;
import com.torvelio.core.cluster.sync_replication.ISyncReplication;
import com.torvelio.core.cluster.sync_replication.MarshalReplEvent;
import com.torvelio.kernel.IConsumerObject;

import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.space.InternalSpaceException;

/**
 * Dispatches UNICAST synchronous replication data to the specified channels,
 * either inline or through a worker queue.
 */
public class UnicastSyncReplDispatcher extends ReplicationDispatcher implements IConsumerObject
{
	/**
	 * Channels are handed to this worker when more than one channel is dispatched; it calls
	 * dispatch on its own threads.
	 */
	private ConsumerExecutor unicastWorker;
    private ReplicationFilterManager filterManager;
	private ResourcePool marshObjectPool = new ResourcePool(AnnotatedMarshObjectConvertor.getFactory(),0,100);
	
    private static final Logger logger = Logger.getLogger("com.mileren.core.cluster.sync_replication");
    
	public UnicastSyncReplDispatcher(ClusterPolicy clusterPolicy)
	{	
        super(clusterPolicy);
		
		//initialize internal's worker to dispatch replication events based synch unicast
		unicastWorker = new ConsumerExecutor(this,
        								"UnicastSyncReplWorker-",
        								clusterPolicy.m_ReplicationPolicy.m_SyncReplPolicy.getUnicastMinThreadPoolSize(),
        								clusterPolicy.m_ReplicationPolicy.m_SyncReplPolicy.getUnicastMaxThreadPoolSize(),
        								300000L);
		unicastWorker.prestartCoreThreads();
	}
	
	
    /** Delegates to {@link #dispatchAsync(ReplicationChannel2[], Object)}. */
    public void dispatchSync(ReplicationChannel2[] channels, Object eventData)
    {
         dispatchAsync(channels, eventData);
    }

    public void dispatchAsync(ReplicationChannel2[] channels, Object eventData)
    {
    	// A single channel is sent inline on the calling thread and never gets a pre-marshalled
    	// payload. A channel whose replicator is null is skipped and is never signalled here.
    	if (channels.length == 1)
    	{
    		if (channels[0].getReplicator() != null)
    		{
    			// filterManager is taken once from a channel's controller and kept for later
    			// calls. dispatch needs it whenever a channel has neither an event nor a payload.
    			if (filterManager == null)
    	     		filterManager = channels[0].controller.getReplicationFilterManager();

    	     	this.dispatch(channels[0]); //run inline if there is only 1 member
    		}
    	}
    	else
    	{
    		// Decided once for the whole array, so either every channel without its own event gets
    		// a payload or none does.
    		boolean batchable = isBatchable(channels);
            for (int i = 0; i < channels.length; i++)
            {
            	ReplicationChannel2 channel = channels[i];
            	
            	if (channel.getReplicator() != null)
            	{            	
	            	if (batchable)
	            		marshalEvent(channel);
	            	
	            	// The worker runs dispatch for this channel, which signals it when done;
	            	// filterParticipants waits for that signal.
	            	this.unicastWorker.dispatchTask(channel); //do not run inline even if there is only 1 member
            	}
            }
    	}
    }
    
    
    /**
     * Checks whether the channels may share the same marshalled payload.
     */
    private boolean isBatchable(ReplicationChannel2[] channels)
    {
    	// Example: for channels [ok, ok, has event] this returns true after the second one, and
    	// the third is never examined. That channel keeps its own event, because marshalEvent
    	// skips it. Fewer than two qualifying channels gives false.
    	short count = 0;
    	
    	for (int i = 0; i < channels.length; i++)
    	{
    		ReplicationChannel2 channel = channels[i];
    		
    		if (filterManager == null)
    			filterManager = channel.controller.getReplicationFilterManager();

    		//check that we can batch for 2 or more channels only
    		if ((channel.event != null) ||
    			(filterManager.isOutputFilterEnabled()) || //outgoing filter enabled might produce several versions of data
    			channel.getReplicator() == null)  
    		{
    			// Any examined channel with its own event or no replicator, or an active output
    			// filter, disables batching for the whole array.
    			return false;
    		}

    		if (++count == 2)
    			return true;
    	}
    	
    	return false;
    }
    
    private void marshalEvent(ReplicationChannel2 channel)
    {
		if (channel.event == null)
		{
			// The convertor is borrowed from the pool and returned in the finally block, even when
			// marshalling throws.
			StreamMarshObjectConvertor convertor = (StreamMarshObjectConvertor)marshObjectPool.acquire();
			try
			{
				channel.payload = convertor.getMarshObject(
						new MarshalReplEvent(channel.name,(List)channel.context,false,this.m_ReplicationSessionID));
			} 
			catch (IOException e)
			{
				new InternalSpaceException("Failed to serialize replication event into MarshObject.",e);
			}
			finally
			{
				marshObjectPool.release(convertor);
			}
		}
    }
    
    /** 
     * ConsumerThread dispatch method
     * @see com.torvelio.kernel.IConsumerObject#dispatch(Object task) */
    public void dispatch(Object channel_)
    {
    	// Precedence is the channel's own event, then a pre-marshalled payload, then the context
    	// run through the output filter. A paused channel is always sent one-way.
    	ReplicationChannel2 channel = (ReplicationChannel2)channel_;
    	ISyncReplication replicator = channel.replicator;
    	
        try
        {
        	// If replication event exist box it and send
			if (channel.event != null)
			{
				// invoke one-way replication
				if (channel.paused)
				{
					replicator.replicateOneWay(channel.event.serializedData, (short) 1);
				}
				// invoke replication
				else
				{
					replicator.replicate(channel.event.serializedData, (short) 1);
				}
    			
	    		// This return still runs the finally block, so the channel is signalled on every
	    		// path.
	    		return;
			}
			else if (channel.payload != null) //pre-marshalled batch payload
			{
				if (channel.paused)
				{
					replicator.replicateOneWay(channel.payload, (short) 2);
				}
				else
				{
					replicator.replicate(channel.payload, (short) 2);
				}
					
	    		return;
			}
    		
			//output filter is applied
	         String channelName = channel.name;
		     Object eventData = channel.context;				
 		     
	         eventData = filterManager.filterOutput(eventData, channel.nodeName, true);

				
			 // invoke one-way replication
             if (channel.paused)
             {
                replicator.replicateOneWay(channelName, eventData,this.m_ReplicationSessionID);
             }
             // invoke replication
			 else
		     {  	
		    	replicator.replicate(channelName, eventData, false/*not batch*/,this.m_ReplicationSessionID);
    		 }
        }
        catch (Exception ex)
        {
  			// The failure is kept on the channel rather than thrown, so the worker thread keeps
  			// running and the waiting caller can read it.
  			channel.result =  ex;
        }
        finally
        {
            //signal back that replication on this channel has ended
			channel.signal();
        }        
    }//dispatch

	
    /**
     * Waits until every channel has signalled completion.
     * 
     * @return the given channels
     */
    public ReplicationChannel2[] filterParticipants(ReplicationChannel2[] channels)
    {
    	// Blocks on each channel in array order. The array is returned unchanged and nothing is
    	// removed.
    	for (int i=0; i<channels.length; i++)
    	{
    		channels[i].awaitSignal();
    	}
    	
   	 	return channels;
    }
    

	public void close()
	{		
		this.unicastWorker.shutdown();
		
		if (logger.isLoggable(Level.FINE))
            logger.fine(m_MemberName + "-UnicastEventDispacher closed successfully.");	
	}
	
	
	public void cleanUp()	{}
}
