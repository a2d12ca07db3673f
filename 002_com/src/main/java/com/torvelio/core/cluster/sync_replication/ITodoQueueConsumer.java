package com.torvelio.core.cluster.sync_replication;

import com.torvelio.core.UnknownTypeException;
import com.torvelio.core.cluster.SyncPacket;

/**
 * Receives one packet at a time, with its source member and replication session ID.
 */
public interface ITodoQueueConsumer {
	public void  consumeTodoQueueEvent(final String sourceMember, 
			                           final SyncPacket syncPacket,
			                           long replSessionID) 
	throws SyncReplicationException, UnknownTypeException;
	
	public String getName();
}
