/*
 * Sends a batch of sync packets to one or more replication targets. A single target is sent on the
 * calling thread, while with several targets each live one is queued to a worker pool whose
 * threads call back dispatch(Object). When at least two live targets lead the array and no output
 * filter or multicast event applies, each target's packets are first serialized into a marshalled
 * event. Each dispatch stores any failure in its target context and signals completion, and
 * getReplies waits on that for every target.
 */
package com.torvelio.core.cluster.sync_replication;

import com.mileren.io.AnnotatedMarshObjectConvertor;
import com.mileren.io.MarshObjectConvertor;
import com.torvelio.core.cluster.ClusterPolicy;
import com.torvelio.core.cluster.ReplicationFilterManager;
import com.torvelio.core.cluster.SyncPacket;
import com.torvelio.kernel.IConsumerObject;
import com.torvelio.kernel.WorkingGroup;
import com.torvelio.kernel.pool.ResourcePool;

import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.space.InternalSpaceException;

public class UnicastEventDispacher extends AbstractEventDispacher implements IConsumerObject
{
	/**
	 * Pool of workers that consume queued target contexts; its minimum and maximum thread counts
	 * come from the sync replication policy.
	 */
	private WorkingGroup<TargetContext> m_WorkingGroup ;
    /**
     * Set lazily from the first target context seen by dispatchEvent or isMarshallEvent, then
     * reused for every later target.
     */
    private ReplicationFilterManager    _replMananger;
    // pool of marshobjectconvertor to serialize replication events to be
    // multicasted to target
    private ResourcePool<MarshObjectConvertor> _marshConvertorPool = new ResourcePool<MarshObjectConvertor>(AnnotatedMarshObjectConvertor.getFactory(), 0, 100);
    private static final Logger     _logger = Logger.getLogger("com.mileren.core.cluster.sync_replication");

    public UnicastEventDispacher(ClusterPolicy clusterPolicy) 
    {
        super(clusterPolicy);
        m_WorkingGroup = new WorkingGroup<TargetContext>(this, "UnicastSyncReplWorker-",
                clusterPolicy.m_ReplicationPolicy.m_SyncReplPolicy.getUnicastMinThreadPoolSize(),
                clusterPolicy.m_ReplicationPolicy.m_SyncReplPolicy.getUnicastMaxThreadPoolSize(),
                300000L);
        m_WorkingGroup.start() ;
    }

    /**
     * Asynchronous dispatch follows the same path as dispatchEvent.
     */
    public void dispatchAsyncEvent(TargetContext[] targetContext, List<SyncPacket> eventObject)
    {
       dispatchEvent(targetContext, eventObject);
    }

    
    public void dispatchEvent(TargetContext[] targetContext, List<SyncPacket> eventObject) 
    {
        // One target is sent directly on the caller's thread, skipped if its server peer is null;
        // the filter manager must be set first because dispatch filters raw packets with it.
        if( targetContext.length == 1 )
        {
            if(targetContext[0].getServerPeer() != null)
            {
                if ( _replMananger == null )
                    _replMananger = targetContext[0].syncReplController.getReplicationFilterManager();
                dispatch(targetContext[0]);
            }

        }
        else
        {
            // Marshalling is decided once for the whole array, before any target is queued.
            boolean isMarshallEvent = isMarshallEvent(targetContext);
            for(TargetContext tc : targetContext)
            {
                if(tc.getServerPeer() != null)
                {
                    if( isMarshallEvent )
                        marshIfNeedReplEvent( tc );
                    m_WorkingGroup.enqueueBlocked(tc) ;
                }
            }
        }
    }

    /**
     * Returns true as soon as two targets pass the checks; a multicast event, an enabled output
     * filter or a null peer met earlier returns false. Example: alive, alive, null-peer gives true
     * at the second; alive, null-peer, alive gives false; one alive target gives false.
     */
    private boolean isMarshallEvent( TargetContext[] targetContentArray )
    {
        short aliveNodes = 0;
        for( TargetContext tc : targetContentArray )
        {
            if ( _replMananger == null )
                _replMananger = tc.syncReplController.getReplicationFilterManager();

            if( tc.multicastEvent != null || 
                _replMananger.isOutputFilterEnabled() ||
                tc.getServerPeer() == null 
              )
            {
                return false;
            }

            aliveNodes++;
            if ( aliveNodes == 2 )
                return true;
        }
        return false;
    }
    
    private void marshIfNeedReplEvent( TargetContext targetContext  )
    {
        if( targetContext.multicastEvent == null )
        {
            // The converter is borrowed from the pool and returned in the finally block on every
            // path.
            MarshObjectConvertor marshConv = _marshConvertorPool.acquire();
            try
            {
                MarshalReplEvent replEvent = new MarshalReplEvent( targetContext.souceMember, targetContext.requestObject, false, targetContext.getSessionID() );
                targetContext.marshedEvent = marshConv.getMarshObject( replEvent ); 
            }
            catch( IOException ex )
            {
                new InternalSpaceException("Failed to serialize replication event into MarshObject.",ex);
            }
            finally
            {
                _marshConvertorPool.release( marshConv );
            }
        }
    }

    /**
     * Picks the first available payload: multicast serialized data, then the marshalled event,
     * else the raw packets after the output filter; isOneWay chooses replicateOneWay. Exceptions
     * are stored in replyObject instead of thrown, and workerFinished always runs so getReplies
     * can return.
     */
    public void dispatch(TargetContext targetContext) 
    {
        ISyncReplication syncReplicator = targetContext.syncReplicator;
        try
        {
            if( targetContext.multicastEvent != null )
            {
                if( targetContext.isOneWay )
                    syncReplicator.replicateOneWay( targetContext.multicastEvent.serializedData );
                else
                    syncReplicator.replicate( targetContext.multicastEvent.serializedData );
                return;
            }

            if( targetContext.marshedEvent != null )
            {
                if( targetContext.isOneWay )
                    syncReplicator.replicateOneWay( targetContext.marshedEvent );
                else
                    syncReplicator.replicate( targetContext.marshedEvent );
            }
            else
            {
                String sourceMember = targetContext.souceMember;
                List<SyncPacket> replEvent = targetContext.requestObject;
                // The output filter runs only on this raw-packet path, which is why
                // isMarshallEvent refuses marshalling when a filter is enabled.
                replEvent = _replMananger.invokeReplicationOutputFilter(replEvent, targetContext.targetName, true);

                if( targetContext.isOneWay )
                    syncReplicator.replicateOneWay( sourceMember, replEvent, targetContext.getSessionID() );
                else
                    syncReplicator.replicate(sourceMember, replEvent, false, targetContext.getSessionID() );
            }
        }
        catch(Exception e)
        {
            targetContext.replyObject = e;
        }
        finally
        {
            targetContext.workerFinished() ;
        }
    }
    
    /**
     * Waits for each target's worker in array order; callers read outcomes from each context's
     * replyObject.
     */
    protected TargetContext[] getReplies(TargetContext[] operationContext)
    {
        for( int i = 0 ; i < operationContext.length ; i ++ )
            operationContext[i].waitForWorkerToFinish() ;

        return operationContext ;
    }

    /**
     * Shuts down the worker pool used for multi-target dispatch.
     */
    public void close()
    {
        m_WorkingGroup.shutdown() ;
        if ( _logger.isLoggable(Level.FINE))
        {
            _logger.fine(m_DispatcherName + "-UnicastEventDispacher closed successfully.");
        }
    }
    
    public void cleanUp() 
    {
	}

    /**
     * Entry point the worker pool calls for each queued target context.
     */
    public void dispatch(Object consumedObject)
    {
        dispatch((TargetContext) consumedObject);
    }
    
}
