/*
 * Keeps the replication participants of one cluster member, split into sync and async arrays that
 * are rebuilt on every add or remove. Each packet goes to per-call clones of the matching array.
 * dispatchEvent picks the array by isSync, clones each channel, stores the packet in the clone and
 * lets its controller prepare the event, then hands off to the subclass's dispatchSync or
 * dispatchAsync. For async dispatch the clones are kept in a thread-local, so the same thread can
 * later call getReplies. getReplies filters the clones through the subclass, then records each
 * one's last packet key or asks for a retransmit on failure.
 */
package com.torvelio.support;

import com.torvelio.core.cluster.ClusterPolicy;
import com.torvelio.core.cluster.ReplicationException;
import com.torvelio.core.cluster.SyncPacket;
import com.torvelio.core.cluster.sync_replication.IEventDispatcher;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * The abstract ReplicationDispatcher class dispatches replication events
 * to the replication participants.
 */
public abstract class ReplicationDispatcher implements IEventDispatcher
{

	/** List of participants in replication. */
	private LinkedList m_Participants;

	public ClusterPolicy m_ClusterPolicy;

	/**
	 * The member name of the cluster node that owns this dispatcher.
	 */
	public String m_MemberName;

	/**
	 * ReplicationSessionID is a key that identifies specific session of
	 * replication.
	 */
	public long m_ReplicationSessionID;
	
	/**
	 * Remember a set of participants that events were replicated to.
	 * This value is set in dispatchEvent
	 */
	private ThreadLocal m_Replies;
	
	/**
	 * Contains only sync replication participant
	 */
	private ReplicationChannel2[] m_ParticipantsForSync;
	
	/**
	 * Contains only async replication participant
	 */
	private ReplicationChannel2[] m_ParticipantsForAsync;
	
	
	/**
	 * Constructor.
	 * 
	 * @param clusterPolicy
	 *            clusterPolicy.
	 */
	public ReplicationDispatcher(ClusterPolicy clusterPolicy)
	{
		m_ClusterPolicy = clusterPolicy;
		m_MemberName = clusterPolicy.m_ReplicationPolicy.m_OwnMemberName;
		m_Participants = new LinkedList();
		// The thread-local lets concurrent dispatching threads each see only the participants of
		// their own last async dispatch.
		m_Replies = new ThreadLocal();
	}

	/**
	 * Set the replicationSessionID.
	 * 
	 * @param replicationID
	 *            replicationID.
	 */
	public void setReplicationSessionID(long replicationID)
	{
		m_ReplicationSessionID = replicationID;
	}

	/**
	 * get the replication session ID.
	 * 
	 * @return long replicationSessionID.
	 */
	public long getReplicationSessionID()
	{
		return m_ReplicationSessionID;
	}

	/**
	 * This abstract method dispatches replication events in asynchronous manner.
	 * 
	 * @param participants
	 *            participating channels.
	 * @param packet
	 *            dispatched packet.
	 */
	public abstract void dispatchAsync(ReplicationChannel2[] participants, Object packet);

	/**
	 * Dispatch sync.
	 * 
	 * @param participants
	 *            participating channels.
	 * @param packet
	 *            dispatched packet.
	 */
	public abstract void dispatchSync(ReplicationChannel2[] participants, Object packet);
	
	/**
	 * Abstract method implemented by concrete dispatcher.
	 * 
	 * @param participants
	 *            participating channels.
	 * 
	 */
	public abstract ReplicationChannel2[] filterParticipants(ReplicationChannel2[] participants);
	
	/**
	 * Rebuild the participant arrays
	 *
	 */
	public void rebuildParticipantArrays() {
		// Called from addParticipant and removeParticipant, which already hold this lock; Java
		// monitors are reentrant, so taking it again does not block.
		synchronized (m_Participants) {
			LinkedList syncParticipant = new LinkedList();
			LinkedList asyncParticipants = new LinkedList();

			for (Iterator i = m_Participants.iterator(); i.hasNext();) {
				ReplicationChannel2 nextParticipant = (ReplicationChannel2) i.next();

				if (nextParticipant.synchronous)
					syncParticipant.add(nextParticipant);
				else
					asyncParticipants.add(nextParticipant);

				// An array is assigned only when its list is non-empty, so it stays null until the
				// first participant of that kind is added. Because it is reassigned after each
				// participant, the last assignment covers every participant of that kind.
				if (!syncParticipant.isEmpty())
					m_ParticipantsForSync = (ReplicationChannel2[]) syncParticipant
							.toArray(new ReplicationChannel2[syncParticipant.size()]);
				if (!asyncParticipants.isEmpty())
					m_ParticipantsForAsync = (ReplicationChannel2[]) asyncParticipants
							.toArray(new ReplicationChannel2[asyncParticipants.size()]);
			}
		}
	}
	
	/**
	 * Add replication participant.
	 * 
	 * @param replCh
	 *            replCh.
	 */
	public void addParticipant(ReplicationChannel2 replCh)
	{
		synchronized (m_Participants)
		{
			m_Participants.add(replCh);
			//rebuild
			rebuildParticipantArrays();			
		}
	}

	/**
	 * Removes a replication channel from a notify list.
	 * 
	 * @param replCh
	 *            replCh.
	 * @return true if participant removed.
	 */
	public boolean removeParticipant(ReplicationChannel2 replCh)
	{
		boolean removed = false;

		synchronized (m_Participants)
		{
			// The arrays are rebuilt only when the list actually changed.
			removed = m_Participants.remove(replCh);
			//rebuild if it was removed
			if (removed) {
				rebuildParticipantArrays();
			}
		}

		return removed;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @throws ReplicationException .
	 */
	public void dispatchEvent(Object packet, boolean isSync) throws ReplicationException
	{
		// A null array means there are no participants of that kind, and the event is then not
		// sent anywhere.
		ReplicationChannel2[] participants = selectParticipants(packet, isSync);

		if (participants == null)
			return;

		
		if (isSync)
			dispatchSync(participants, packet);
		else
		{
		    // save participant list for later reply processing
		    m_Replies.set(participants);
		    
			dispatchAsync(participants, packet);
		}
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * @return  <code>getReplies</code>
	 */
	public ReplicationChannel2[] getReplies()
	{		
		// This is null when the current thread has never dispatched asynchronously.
		ReplicationChannel2[] participants = (ReplicationChannel2[]) m_Replies.get();
        
		// No participants,  no work is done
		if ( participants == null )
		{
			return participants;
		}

		// filter contains only participants that are relevant 
		participants = filterParticipants(participants);

		// process filtered participants 
		processReplies( participants );

		return participants;	
	}
	


	/**
	 * 
	 * Process packets that were replicated with asynchronous replication. 
	 * For each such packet remember the last replicated key. 
	 * If the result is an exception, invoke retransmitFailureEvent.
	 * 
	 * 
	 * @param pl participants
	 */
	public void processReplies( ReplicationChannel2 pl[] )
	{
		for ( int i = 0;  i < pl.length ; i++ )
 		{
			ReplicationChannel2 participant = pl[ i ];
			// The key comes from the packet stored in this clone's context by selectParticipants.
			long 		lastReplicated = getPacketKey( participant.context );
			
			// handle execution exception 
			if ( participant.result instanceof Exception )
			{
				final Exception retransmitException = (Exception)participant.result; 

				// A runtime exception is rethrown at once, which stops processing of the remaining
				// participants. Checked exceptions go to the controller, together with the last
				// key, for retransmission.
				if( retransmitException instanceof RuntimeException )
					throw (RuntimeException)retransmitException;
				

				participant.controller.retransmitFailureEvent( retransmitException , participant.context , lastReplicated );
			}
			else //no exception, save last sent event
				participant.controller.setLastSentEvent(lastReplicated);
		}

	}


	/**
	 * For a List packet (a batch) the last element's key stands for the whole batch; for example,
	 * keys 10, 11 and 12 give 12. An empty list throws IndexOutOfBoundsException, and an element
	 * that is not a SyncPacket throws ClassCastException.
	 */
	private long getPacketKey(Object packet )
	{
		long lastReplicated;
		
		// handle large packets
		if ( packet instanceof List)
		{
			List largePacket = (List) packet;
			lastReplicated = ((SyncPacket) largePacket.get( largePacket.size() -1) ).m_Key;
		}
		else
		{
			lastReplicated = ((SyncPacket) packet).m_Key;
		}
		
		return lastReplicated;
	}

	
	/**
	 * Returns clones of the sync or async participants, each one holding
	 * the given packet, after letting each controller prepare the event
	 * before replication.
	 * 
	 * @param packet
	 *            packet.
	 * @param isSync
	 *            true is dispatching in sync manner.
	 * @return participating channels.
	 * @throws ReplicationException .
	 * 
	 */
	private ReplicationChannel2[] selectParticipants(Object packet, boolean isSync )
			throws ReplicationException
	{

		
		// declare and init participants
		ReplicationChannel2[] refs = isSync? m_ParticipantsForSync : m_ParticipantsForAsync;		
		if (refs == null)
			return null;
		
		// clone and "remember" current request in the clone object
		ReplicationChannel2 activeParticipants[] = refs.clone();

		for( int i = 0 ; i < activeParticipants.length ; i++ )
		{
			/*
			 * must clone and set packet in each participant,
			 * so each participant holds its own packet.
			 */
			activeParticipants[ i ] = (ReplicationChannel2)activeParticipants[ i ].clone();
			
			activeParticipants[ i ].context= packet;

			// let the controller prepare the event for this participant
			activeParticipants[ i ].controller.prepareEventBeforeReplication( packet );
		
		}

		return activeParticipants;
	}

	/**
	 * get member name.
	 * 
	 * @return String memberName.
	 */
	public String getMemberName()
	{
		return m_MemberName;
	}
}
