package com.torvelio.core.cluster.sync_replication;

import com.torvelio.core.UnknownTypeException;
import com.torvelio.core.cluster.ReplicationException;

import java.rmi.Remote;
import java.rmi.RemoteException;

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
		
		/**	Replication initialization: the target's todo queue of memberName starts at todoInitKey
		 * in replication session replSessionID */
		public void setTodoQueueInitKey (String memberName, long todoInitKey, long replSessionID)
			throws RemoteException, ReplicationException ;
		
		/**	Replication operation */
		public void replicate (String sourceMember,   
                             Object replEvent,
                             boolean isCompletionEvent,
                             long replSessionID)
			throws TodoQueueInitException, RemoteException, MissedSequencePacketException, UnknownTypeException, ReplicationException;

		/**
		 * same as {@link #replicate(String, Object, boolean, long)}, only wrap/unwrap done by caller:
		 * eventType MULTICAST_REPL_EVENT_TYPE carries a serialized MulticastEvent (byte[]),
		 * MARSHAL_REPL_EVENT_TYPE a MarshObject of a MarshalReplEvent
		 */
		public void replicate (Object event, short eventType)
			throws TodoQueueInitException, RemoteException, MissedSequencePacketException, UnknownTypeException, ReplicationException;
		
		/**	Replication operation */
		public void replicateOneWay (String sourceMember,   
                             Object replEvent,
                             long replSessionID)
			throws RemoteException;

		/**
		 * same as {@link #replicateOneWay(String, Object, long)}, only wrap/unwrap done by caller  
		 */
		public void replicateOneWay (Object event, short eventType)
			throws RemoteException;
		
		/** dump para of sync-replication for "key recovery" when member re-joins */		
		public void dump (String memberName)
			throws RemoteException ;

	}
