package com.torvelio.core.cluster.sync_replication;

import com.torvelio.core.cluster.ReplicationException;
import com.torvelio.core.cluster.SyncPacket;

import java.util.List;

/**
 * Event Dispatcher interface 
 */

public interface IEventDispatcher
	{
	/**
	 * Dispatch synchronization event to all remote members
	 * @param isAsyncDispatch - indicates whether dispatch done in async mode
	 */
	public void dispatchEvent (List<SyncPacket> eventObject, boolean isAsyncDispatch)
		throws ReplicationException ;
	
	/**
	 * wait for and retrieves all replies for synchronous dispatches 
	 */
	public TargetContext[] getReplies ()
		throws SyncReplicationException;
	
	/**
	 * Add user as a participant in dispatch list
	 */
	public void addParticipant (TargetContext user);
			
	/**
	 * Remove user from dispatch list
	 */
	public boolean removeParticipant (TargetContext user);
	
	
	/**
	 * Close Event Dispatcher.
	 */
	public void close ();
	
	
	}
