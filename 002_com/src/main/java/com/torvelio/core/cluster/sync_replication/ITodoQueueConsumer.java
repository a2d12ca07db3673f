package com.torvelio.core.cluster.sync_replication;

import com.torvelio.core.UnknownTypeException;
import com.torvelio.core.cluster.RedoConfirmation;
import com.torvelio.core.cluster.SyncPacket;

/**
 * Receives one packet at a time with its source member, and returns the redo confirmation of it.
 */
public interface ITodoQueueConsumer {
	public RedoConfirmation consumeTodoQueueEvent(final String sourceMember, 
			                           final SyncPacket syncPacket) 
	throws SyncReplicationException, UnknownTypeException;
	
	public String getName();
}
