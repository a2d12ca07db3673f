package com.torvelio.core.cluster.sync_replication;

import com.torvelio.core.cluster.ReplicationException;
import com.torvelio.support.ReplicationChannel2;

/**
 * Event Dispatcher interface 
 */

public interface IEventDispatcher
	{
	/**
	 * Dispatch synchronization event to all remote members
	 * @param isSync - indicates whether the dispatch waits for replies
	 */
	public void dispatchEvent (Object eventObject, boolean isSync)
		throws ReplicationException ;
	
	/**
	 * wait for and retrieves all replies for synchronous dispatches 
	 */
	public ReplicationChannel2[] getReplies ()
		throws SyncReplicationException;
	
	/**
	 * Add user as a participant in dispatch list
	 */
	public void addParticipant (ReplicationChannel2 user);
			
	/**
	 * Remove user from dispatch list
	 */
	public boolean removeParticipant (ReplicationChannel2 user);
	
	
	/**
	 * Set the replication session ID carried by the dispatched events.
	 */
	public void setReplicationSessionID (long replicationSessionID);

	/**
	 * Close Event Dispatcher.
	 */
	public void close ();
	
	
	}
