package com.torvelio.core.cluster.sync_replication;

import com.torvelio.core.cluster.ReplicationException;
import com.torvelio.core.cluster.ReplicationFilterManager;
import com.torvelio.core.cluster.SyncPacket;

import java.rmi.RemoteException;
import java.util.List;

import net.jini.space.InternalSpaceException;

/**
 * AbstractEventDispacher calls prepareEventBeforeReplication before sending. After the replies
 * come back it calls either afterReplication or retransmitFailureEvent, both with the key of the
 * last packet.
 */
public interface ISyncReplicationEventControler {
	public String getName() throws RemoteException;
	
	public ReplicationFilterManager getReplicationFilterManager();
	
	public void afterReplication(long lastSyncPacketKey);
	
	public ISyncReplication getTargetSyncReplicator();

	public void prepareEventBeforeReplication(List<SyncPacket> syncPackets) throws ReplicationException;
	
	public void retransmitFailureEvent(Exception replyException, long lastSyncPacketKey) throws InternalSpaceException ;
	public long getSessionID() ;
}
