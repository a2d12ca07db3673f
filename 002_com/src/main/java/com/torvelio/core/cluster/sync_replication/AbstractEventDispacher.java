package com.torvelio.core.cluster.sync_replication;

import com.torvelio.core.cluster.ClusterPolicy;
import com.torvelio.core.cluster.ReplicationException;
import com.torvelio.core.cluster.SyncPacket;

import java.util.LinkedList;
import java.util.List;

/**
 * An abstract implementation of an {@link IEventDispatcher}. 
 */

public abstract class AbstractEventDispacher implements IEventDispatcher {
	
	/**
	 * contexts for spaces with synchronized replication
	 */
	private TargetContext[] m_SyncParticipantContexts;
	
	/**
	 * contexts for spaces with asynchronized replication
	 */
	private TargetContext[] m_ASyncParticipantContexts;
	/**
	 * Master list of all targets. Its monitor also guards rebuilding the two arrays, which are
	 * always replaced, never changed in place.
	 */
	private LinkedList<TargetContext> m_ParticipantsList;
	
	/**
	 * dispatcher's name
	 */
	protected String m_DispatcherName;
	
	protected ClusterPolicy m_ClusterPolicy;
	
	/**
	 * local storage for the contexts of the current synchronous dispatch
	 */
	private ThreadLocal<TargetContext[]> m_LocalThreadContext;

	/**
	 * The dispatcher name comes from this member's own name in the replication policy.
	 */
	AbstractEventDispacher(ClusterPolicy clusterPolicy)
	{
		m_ClusterPolicy = clusterPolicy;
		m_DispatcherName = clusterPolicy.m_ReplicationPolicy.m_OwnMemberName;
		m_ParticipantsList = new LinkedList<TargetContext>();
		m_LocalThreadContext = new ThreadLocal<TargetContext[]>(); 
	}
	
	/**
	 * implements the strategy for synchronous replication
	 * 
	 * @param participantsContexts - (input) array of contexts that represents 
	 *         target spaces (cloned).  
	 * @param eventObject - packets to replicate
	 */
	protected abstract void dispatchEvent(TargetContext[] participantsContexts, List<SyncPacket> eventObject);

	/**
	 * implements the strategy for asynchronous replication
	 * 
	 * @param participantsContexts - (input) array of contexts that represents 
	 *         target spaces (cloned).  
	 * @param eventObject - packets to replicate
	 */
	protected abstract void dispatchAsyncEvent(TargetContext[] participantsContexts, List<SyncPacket> eventObject);

	
	/**
	 * return / not return contexts, depends upon dispatcher settings
	 * (see {@link #getReplies()})
	 */
	protected abstract TargetContext[] getReplies(TargetContext[] participantsContexts);

	/**
	 * generates arrays of target contexts for sync replication
	 * and for async replication.
	 */
	public void updateParticipantList() {
		// Re-entered from addParticipant and removeParticipant, which already hold this monitor.
		// Java monitors are reentrant, so this does not block.
		synchronized (m_ParticipantsList) {
			List<TargetContext> tempASyncList = new LinkedList<TargetContext>();
			List<TargetContext> tempSyncList = new LinkedList<TargetContext>();
			for (TargetContext targetContext : m_ParticipantsList) {
				if(targetContext.isASyncReplication)
					tempASyncList.add(targetContext);
				else
					tempSyncList.add(targetContext);
			}
			
			// An empty group is stored as null, not as a zero-length array. getClonedContext
			// treats null as "no participants" and the dispatch is skipped.
			if (!tempASyncList.isEmpty())
				m_ASyncParticipantContexts = (TargetContext[]) tempASyncList
					.toArray(new TargetContext[tempASyncList.size()]);
			else
				m_ASyncParticipantContexts = null;
			if(!tempSyncList.isEmpty())
				m_SyncParticipantContexts = (TargetContext[]) tempSyncList
				.toArray(new TargetContext[tempSyncList.size()]);
			else
				m_SyncParticipantContexts = null;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.torvelio.core.cluster.sync_replication.IEventDispatcher#addParticipant(com.torvelio.core.cluster.sync_replication.TargetContext)
	 */
	public void addParticipant(TargetContext participant) {
		// Adding and rebuilding under one lock keeps the arrays matching the list.
		synchronized (m_ParticipantsList) {
			m_ParticipantsList.add(participant);
			updateParticipantList();
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.torvelio.core.cluster.sync_replication.IEventDispatcher#removeParticipant(com.torvelio.core.cluster.sync_replication.TargetContext)
	 */
	public boolean removeParticipant(TargetContext participant) {
		boolean isRemoved;
		synchronized (m_ParticipantsList) {
			isRemoved = m_ParticipantsList.remove(participant);
			// Rebuild only when an element was actually removed. remove() drops the first element
			// that is equal to the argument.
			if (isRemoved)
				updateParticipantList();
		}
		return isRemoved;
	}

	/*
	 * (non-Javadoc)
	 * @see com.torvelio.core.cluster.sync_replication.IEventDispatcher#dispatchEvent(java.util.List, boolean)
	 */
	public void dispatchEvent(List<SyncPacket> eventObject, boolean isAsyncDispatch) 
		throws ReplicationException {

		// Each dispatch works on clones, so setting requestObject and replyObject never touches
		// the shared contexts.
		TargetContext[] targetContext = getClonedContext(eventObject, isAsyncDispatch);
		//  no participant right now!
		if (targetContext == null)
			return;
		
		if (isAsyncDispatch)
			dispatchAsyncEvent(targetContext, eventObject);
		else {
			// Only synchronous dispatches store their contexts, for getReplies on this same
			// thread. A second synchronous dispatch before getReplies replaces the stored
			// contexts.
			m_LocalThreadContext.set(targetContext);
			dispatchEvent(targetContext, eventObject);
		}
	}


	/*
	 * (non-Javadoc)
	 * @see com.torvelio.core.cluster.sync_replication.IEventDispatcher#getReplies()
	 */
	public TargetContext[] getReplies() {
		// Null when this thread has no pending synchronous dispatch, including after an
		// asynchronous one.
		TargetContext[] targetContext = m_LocalThreadContext.get();
		
		// there were no participants
		if (targetContext == null)
			return null;

		// Cleared before the replies are checked, so each dispatch's replies are collected once,
		// even if checkResults throws.
		m_LocalThreadContext.remove();
		
		targetContext = getReplies(targetContext);
		checkResults(targetContext);
		return targetContext;
	}

	/**
	 * throws runtime exceptions found in the replies, other failures are
	 * passed to the controller for retransmission
	 */
	protected void checkResults(TargetContext[] replyContexts) {

		// A RuntimeException reply is rethrown at once. Contexts later in the array then get no
		// afterReplication or retransmit callback.
		for (TargetContext replConx : replyContexts) 
			{
			//key of the last sync packet in the request
			long lastSyncPacketKey = getLastSyncPacketKey(replConx.requestObject);
			
			if (replConx.replyObject instanceof Exception) {

				Exception replyException = (Exception) replConx.replyObject;

				//callback: previous consumer will re-transmit data
				if (replyException instanceof RuntimeException)
					throw (RuntimeException) replyException; 
				else
					replConx.syncReplController.retransmitFailureEvent(replyException, lastSyncPacketKey);
			}
			//callback: operation completed successful
			else
				replConx.syncReplController.afterReplication(lastSyncPacketKey);
		}
	}

	/**
	 * @return key of the last packet, represents a session key
	 */
	private long getLastSyncPacketKey(List<SyncPacket> syncEventList) {
		// The list must be non-empty; an empty list throws IndexOutOfBoundsException.
		return syncEventList.get(syncEventList.size() - 1).m_Key;
	}

	/**
	 * return a clone of the sync or async participant contexts
	 * and a clone of their inner elements, prepared for replication.
	 */
	private TargetContext[] getClonedContext(List<SyncPacket> syncPackets, boolean isAsyncDispatch) 
		throws ReplicationException{
		// The array reference is read once, so a concurrent rebuild cannot change the set of
		// targets for this dispatch.
		TargetContext[] participantsContexts = isAsyncDispatch ? m_ASyncParticipantContexts: m_SyncParticipantContexts;
		
		if (participantsContexts == null)
			return null;
		
		// clone() copies only the array; each element is cloned separately below.
		TargetContext[] targetContext = participantsContexts.clone();
		for (int i = 0; i < targetContext.length; i++) {
			targetContext[i] = (TargetContext) targetContext[i].clone();
		
			//let consumer modify first packet according to 
			//his specific demand
			targetContext[i].syncReplController.prepareEventBeforeReplication(syncPackets);
			targetContext[i].requestObject = syncPackets;
		}
		
		return targetContext;
	}

	public String getDispatcherName() {
		return m_DispatcherName;
	} 
	
	

}
