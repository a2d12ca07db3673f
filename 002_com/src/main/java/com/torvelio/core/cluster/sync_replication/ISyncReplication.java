package com.torvelio.core.cluster.sync_replication;

import com.mileren.io.MarshObject;
import com.torvelio.core.UnknownTypeException;
import com.torvelio.core.cluster.AbstractReplicator;
import com.torvelio.core.cluster.ReplicationException;
import com.torvelio.core.cluster.SyncPacket;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

/**
 * 
 * The Sync-Replication interface 
 */


public interface ISyncReplication 
	extends Remote 
	{
		/** 
		 * Inner protocol for event 
		 */
		public static final short MULTICAST_REPL_EVENT_TYPE = 1;

		/**
		 * Inner-protocol codes; MARSHAL_REPL_EVENT_TYPE and MULTICAST_REPL_EVENT_TYPE must stay
		 * distinct. The byte[] and MarshObject overloads of replicate and replicateOneWay carry
		 * the same data as the list-based forms. MarshalReplEvent holds exactly those four fields:
		 * source member, packets, completion flag and session ID.
		 */
		public static final short MARSHAL_REPL_EVENT_TYPE = 2;
		
		/**	Replication initialization */
		public void initKeys (String memberName, long lastProcessedKey, long lastUnConsumedReceivedKey, 
							  long lastMissedKey)
			throws RemoteException, ReplicationException ;
		
		/**	Replication operation */
		public void replicate (String sourceMember,   
                             List<SyncPacket> replEvent,
                             boolean isCompletionEvent,
                             long replSessionID)
			throws TodoQueueInitException, RemoteException, MissedSequencePacketException, UnknownTypeException, ReplicationException;

		/**
		 * same as {@link #replicate(String, List, boolean, long)}, only wrap/unwrap done by caller  
		 */
		public void replicate (byte[] eventBytes)
			throws TodoQueueInitException, RemoteException, MissedSequencePacketException, UnknownTypeException, ReplicationException;

		/**
		 * same as {@link #replicate(String, List, boolean, long)}, only wrap/unwrap done by caller  
		 */
		public void replicate (MarshObject marshObject)
			throws TodoQueueInitException, RemoteException, MissedSequencePacketException, UnknownTypeException, ReplicationException;
		
		/**	Replication operation */
		public void replicateOneWay (String sourceMember,   
                             List<SyncPacket> replEvent,
                             long replSessionID)
			throws RemoteException;

		/**
		 * same as {@link #replicateOneWay(String, List, long)}, only wrap/unwrap done by caller  
		 */
		public void replicateOneWay (byte[] eventBytes)
			throws RemoteException;

		/**
		 * same as {@link #replicateOneWay(String, List, long)}, only wrap/unwrap done by caller  
		 */
		public void replicateOneWay (MarshObject marshObject)
			throws RemoteException;
		
		/** dump para of sync-replication for "key recovery" when member re-joins */		
		public void dump (String memberName)
			throws RemoteException ;
		
		/**
		 * Method called when some sync-packets are confirmed by target
		 */
		public void handleConfirmedRemoteSyncPackets(final AbstractReplicator.SpaceNameAndKey[] confirmedKeys, String remoteMemberName, long replSessionID) throws RemoteException;
	}
