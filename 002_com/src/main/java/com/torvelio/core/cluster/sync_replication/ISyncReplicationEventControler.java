package com.torvelio.core.cluster.sync_replication;

import com.torvelio.core.cluster.ReplicationException;

import com.torvelio.support.ReplicationFilterManager;

import java.rmi.RemoteException;

import net.jini.space.InternalSpaceException;

/**
 * The replication dispatcher calls prepareEventBeforeReplication before sending. After the replies
 * come back it calls either setLastSentEvent or retransmitFailureEvent, both with the key of the
 * last packet.
 */
public interface ISyncReplicationEventControler {
	public String getName() throws RemoteException;
	
	public ReplicationFilterManager getReplicationFilterManager();
	
	public ISyncReplication getTargetSyncReplicator();

	public void prepareEventBeforeReplication(Object eventPacket) throws ReplicationException;
	
	public void retransmitFailureEvent(Exception replyException, Object failedPacketEvent, long lastSyncPacketKey) throws InternalSpaceException ;

	public void setLastSentEvent(long lastSyncPacketKey);
}
