/*
 * Sends replication packets to a set of target members over multicast and collects a reply from
 * each target. createMulticastEvent registers one TargetContext per target, keyed by the event
 * UID, in that target's TargetRequestInfo; dispatchEvent then sends the event and falls back to
 * unicast when the send returns false. On the receiving side, fireAckEvent refreshes a target's
 * lastAckTimeStamp, and fireReplyEvent stores the reply, removes the registration and wakes the
 * waiter. getReplies blocks the requesting thread until every target has either finished or gone
 * longer than the response timeout since its last ACK. The requesting thread and the receiving
 * threads share the contexts, so completion and timeout are both done under the context's monitor.
 */
package com.torvelio.core.cluster.sync_replication;

import com.torvelio.core.cluster.ClusterPolicy;
import com.torvelio.core.cluster.SyncPacket;
import com.torvelio.kernel.time.SystemTime;

import edu.emory.mathcs.backport.java.util.concurrent.ConcurrentHashMap;

import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Here we start our journey with multicast event.
 *
 */
public class MulticastEventDispacher extends AbstractEventDispacher implements IMulticastEventListener {

	/** The EventManager of this Worker */
	private MulticastEventManager m_EventManager;
	
	/** 
	 * holds pairs (TargetMemberName, TargetRequestInfo).
	 * 
	 * TargetRequestInfo is another table for all the pending events this TargetMember
	 * supposed to reply. Those entries gets updated upon broadcast send/reply and should
	 * be accessible for quick multi thread look up.
	 */
	private ConcurrentHashMap<String, TargetRequestInfo> m_TargetRequestInfoTable;
	
	/** Multicast response timeout. When this timeout expires the per/target multicast request is marked as failed */
	private long m_ResponseTimeout;
	
	/** When Multicast packet is too big, we split the packet size and broadcast unicast packets instead */
	private UnicastEventDispacher _unicastEventDispatcher;
	
	/** delegate for logging */
	private static final Logger _logger = Logger.getLogger("com.mileren.core.cluster.sync_replication");
	
    /**
     * Records all active requests to a target member (Note: most of time only has one entry in this table)
     */
    private final static class TargetRequestInfo
    {
    	// key: requestUID, value: TargetContext. 
        HashMap<String , TargetContext> expReplyUID = new HashMap<String , TargetContext>();
        
        TargetRequestInfo () { 
        }
        
        /**
         * Also writes requestUID onto the context, which getReplies later uses to remove the entry
         * on timeout. All three methods lock the instance because both requesting and receiving
         * threads touch the HashMap.
         */
        synchronized void addTargetContext(String requestUID, TargetContext targetContext) {
        	expReplyUID.put(requestUID, targetContext);
        	targetContext.requestUID = requestUID;
        }
        
        synchronized TargetContext removeTargetContext(String requestUID) {
        	return expReplyUID.remove(requestUID);
        }
        
        synchronized TargetContext getTargetContext(String requestUID) {
        	return expReplyUID.get(requestUID);
        }
    }
    
    /**
     * Multicast response timeout. Multicast request is marked as failed when this exception is thrown.
     */
    final static class MulticastResponseTimeoutException extends MissedSequencePacketException {
    	
    	private static final long serialVersionUID = 1L;
    	
		/**
		 * Stored as the replyObject of a target whose reply did not arrive in time; getReplies
		 * does not throw it.
		 */
		MulticastResponseTimeoutException(String msg) {
			super(msg);
		}
    }
    
    /**
     * Constructor.
     */
    MulticastEventDispacher(ClusterPolicy clusterPolicy, MulticastEventManager eventManager) {
    	super(clusterPolicy);
    	
		m_EventManager = eventManager;
		m_TargetRequestInfoTable = new ConcurrentHashMap<String, TargetRequestInfo>();
		// Read once here; every wait and every ttl check in getReplies uses this same value in
		// milliseconds.
		m_ResponseTimeout = m_EventManager.m_SyncReplPolicy.getResponseTimeout();
		
		// Used only when a multicast send reports failure, to send the same packets to each target
		// individually.
		_unicastEventDispatcher = new UnicastEventDispacher(clusterPolicy);
	}
    
    /** 
     * {@inheritDoc} 
     */
    protected MulticastEvent createMulticastEvent(TargetContext[] targetContext, List<SyncPacket> eventObject, boolean isAsyncMode, boolean isOneWay) {
		
		// Creating a new Multicast-Event
		MulticastEvent mEvent = m_EventManager.m_EventFactory.newRequestEvent(eventObject, isAsyncMode, isOneWay, targetContext[0].getSessionID());
		
		// add context info per each target
		for (TargetContext tc : targetContext) {
			String targetMemberName = tc.targetName;
			
			// add this request context info to this target Member
			TargetRequestInfo tarReqInfo = (TargetRequestInfo)m_TargetRequestInfoTable.get(targetMemberName);
			// targetContext must be non-empty, since the session ID above is taken from element 0.
			if (tarReqInfo == null) {
				tarReqInfo = new TargetRequestInfo();
				// When two threads register the first request for the same target at once,
				// putIfAbsent keeps a single TargetRequestInfo and the loser switches to it, so no
				// registration is left in a discarded table.
				TargetRequestInfo prevTRI = (TargetRequestInfo)m_TargetRequestInfoTable.putIfAbsent(targetMemberName, tarReqInfo);
				if (prevTRI != null) {
					tarReqInfo = prevTRI;
				}
			}
			
			// Registration happens before the event is sent, so a reply that arrives right after
			// the send already finds its context under the event UID.
			tarReqInfo.addTargetContext(mEvent.eventUID, tc);
		}
		
		return mEvent;
	}
    
    /**
	 * Dispatch an async-event per given SYNC operation embedded in the eventObject.
	 * In case packet is too big, each target receives a unicast packet.
	 * 
	 * @param targetContext target representation per OP
	 * @param eventObject  Synch[Remove|Update] per OP
	 */
    protected void dispatchAsyncEvent(TargetContext[] targetContext, List<SyncPacket> eventObject) {
		
    	// Creating a new Multicast-Event
		MulticastEvent mEvent = m_EventManager.m_EventFactory.newRequestEvent(eventObject, true /*asyncMode*/, false /*isOneWay*/, targetContext[0].getSessionID());		
		
		try {
			// The async path registers no contexts, so no ACK or reply is matched for it; a false
			// result still falls back to unicast.
			boolean isSuccess = m_EventManager.send(mEvent);
			
			if (!isSuccess) {
				forceUnicastRetransmitting(mEvent, targetContext, eventObject);
			}
		} 
		catch (Exception e) {
			// Failures here are only logged; unlike dispatchEvent, no exception is stored in the
			// targets.
			if (_logger.isLoggable(Level.SEVERE)) {
				_logger.log(Level.SEVERE, "MulticastEventDispatcher - dispatchAsyncEvent: " + MulticastEvent.getEventType(1) + 
						" UID: " + mEvent.eventUID + " failed.", e);
			}
		}
	}
    
    /**
	 * For the case packet is too big the method broadcast as many as the number
	 * of targets per OP as many as the number of OP.
	 * 
	 * @param targetContext target representation per OP
	 * @param eventObject  Synch[Remove|Update] per OP
	 */
    protected void forceUnicastRetransmitting(MulticastEvent mEvent, TargetContext[] targetContext, List<SyncPacket> eventObject) {
		// the packet is too big, resend it as unicast packet
		if (_logger.isLoggable(Level.FINE)) {
			_logger.fine("MulticastEventDispatcher - MulticastEvent packet is too big. Performs unicast transmission. " + mEvent);
		}
		
		// fire unicast transmission To Targets as many as the number of Operations
		for (TargetContext tc : targetContext) {
			// Each context gets the failed multicast event before the unicast dispatcher sends the
			// same packets to it.
			tc.multicastEvent = mEvent;
		}
		
		// send as UnicastEvent packets
		_unicastEventDispatcher.dispatchEvent(targetContext, eventObject);
	}
    
    /** 
     * {@inheritDoc} 
     */
    protected void dispatchEvent(TargetContext[] targetContext, List<SyncPacket> eventObject) {
		// Creating a new Multicast-Event
		MulticastEvent mEvent = createMulticastEvent(targetContext, eventObject, false, targetContext[0].isOneWay);
		
		try {
			// Called only after createMulticastEvent has registered every target, so
			// fireReplyEvent can complete the waits in getReplies.
			boolean isSuccess = m_EventManager.send(mEvent);
			
			if (!isSuccess) {
				forceUnicastRetransmitting(mEvent, targetContext, eventObject);
			}
		} 
		catch (Exception e) {
			// if the send() has failed then fire the exception as my RemoteReply
			for (TargetContext tc : targetContext) {
				// A send exception becomes every target's reply and marks it finished, so
				// getReplies counts these targets at once instead of waiting out the timeout.
				tc.replyObject = e;
				tc.workerFinished();
			}

			if (_logger.isLoggable(Level.FINE)) {
				_logger.log(Level.FINE, "MulticastEventDispatcher - dispatchEvent: " + MulticastEvent.getEventType(1) + 
						" UID: " + mEvent.eventUID + " failed.", e);
			}
		}
	}

    /** 
     * {@inheritDoc} 
     */
    protected TargetContext[] getReplies(TargetContext[] targetContext, boolean isBackGroundOper) {
    	int numOfActiveTargets = targetContext.length;
    	// counted[i] makes each target lower numOfActiveTargets exactly once, whether it finished
    	// by reply, by a failed send or by timeout.
    	boolean[] counted = new boolean[targetContext.length];
    	
    	for (TargetContext tarContx : targetContext) {
    		tarContx.getServerPeer();
    	}

    	// cycling Get reply request.
		while (numOfActiveTargets > 0) {
			
			for (int i = 0; i < targetContext.length; i++) {
				long ttl = 0; // time to live (elapsed time from last ACK packet received.

				TargetContext tarContx = targetContext[i];

                // this may occur in case the request failed even before it was sent out between the time it took to send all events in the list
				if (tarContx.isWorkerFinished()) {
					// The target has already finished, by reply or by a failed send, and only
					// needs counting.
					if (!counted[i]) {
						counted[i] = true;
						numOfActiveTargets--;
					}
					continue;
				}

				// The ttl clock starts on the first pass rather than at send time, and
				// fireAckEvent moves it forward on each ACK.
				if (tarContx.lastAckTimeStamp == 0) // init first ACK after request SEND
					tarContx.lastAckTimeStamp = SystemTime.timeMillis();

				// wait specified timeout on that thread
				tarContx.waitForWorkerToFinish(m_ResponseTimeout);
				// ttl measures time since the last ACK, not since the request. With a 1000 ms
				// timeout, a baseline at 0 and an ACK at 800, a check at 1500 gives ttl 700, so
				// the target keeps waiting; with no further ACK it fails at the first check after
				// 1800.
				ttl = SystemTime.timeMillis() - tarContx.lastAckTimeStamp;

				// In case we have reached the timeout limit
				// OP failed to auto-recover per ttl criterion
				if (!tarContx.isWorkerFinished() && (ttl > m_ResponseTimeout)) {
					
					// must lock 
					synchronized (tarContx) {
					
					// Recomputed under the lock because an ACK or reply may arrive between the
					// unlocked check and taking the monitor; fireReplyEvent finishes the context
					// under this same monitor, so a reply and a timeout cannot both complete it.
					ttl = SystemTime.timeMillis() - tarContx.lastAckTimeStamp;
					
					if (!tarContx.isWorkerFinished() && (ttl > m_ResponseTimeout)) {
					try {
						// remove this target from table since we don't expect for reply from it anymore
						TargetRequestInfo tarReqInfo = getTargetContextInfo(tarContx.targetName);
						// Once the registration is removed, a late ACK or reply for this UID finds
						// no context and is ignored.
						tarReqInfo.removeTargetContext(tarContx.requestUID);
					}
					catch (UnknownEventException ex) {
						if (_logger.isLoggable(Level.SEVERE)) {
							_logger.log(Level.SEVERE, ex.toString(), ex);
						}
					}

					// The timeout exception becomes the reply, so the caller sees the failure
					// through replyObject rather than as a thrown exception.
					tarContx.replyObject = new MulticastResponseTimeoutException("Reply timeout expired. " + 
							"Failed to get multicast reply from TargetMember: " + tarContx.targetName + 
							" after : " + m_ResponseTimeout + " ms. Request UID: " + tarContx.requestUID);
					tarContx.workerFinished();
					counted[i] = true;
					numOfActiveTargets--;

					if (_logger.isLoggable(Level.FINE)) {
						_logger.fine("MulticastEventDispatcher - getReplies: " + MulticastEvent.getEventType(1) +
									  		" UID: " + tarContx.requestUID + " hasn't got no reply from [" + tarContx.targetName + "] after " + ttl + " ms.");
					}
					}
					}
				} // if timeout
			} // for loop
		} // while loop

		// The same array comes back, with each element holding either the reply object or an
		// exception.
		return targetContext;
	}

    /** 
     * {@inheritDoc} 
     */
    protected TargetContext[] getReplies(TargetContext[] targetContext) {
    	// Same as the two-argument form with isBackGroundOper set to false.
    	return getReplies(targetContext, false);
    }
    
    /** 
     * {@inheritDoc} 
     */
	public void fireAckEvent(MulticastEvent ackEvent) throws UnknownEventException {
		
		// validate request UID this source expects to get ACK from
		TargetRequestInfo tarReqInfo = getTargetContextInfo(ackEvent.sourceName);
		
		// important note to prevent concurrent problem. Must be done at first !!!
		TargetContext targetContext = tarReqInfo.getTargetContext(ackEvent.eventUID);
		// A missing context means the reply already arrived or the request timed out and was
		// removed, so a late ACK changes nothing.
		if (targetContext == null) {
			if (_logger.isLoggable(Level.FINE)) { 
				_logger.fine("MulticastEventDispatcher - fireAckEvent: " + MulticastEvent.getEventType(1) + 
						" UID: " + ackEvent + " was expired. ");
			}
			return;
		}
		
		// Moving the timestamp forward restarts the ttl window in getReplies, so a slow target
		// that keeps sending ACKs is not timed out.
		targetContext.lastAckTimeStamp = SystemTime.timeMillis();
		
		if (_logger.isLoggable(Level.FINE)) { 
			_logger.fine("MulticastEventDispatcher - fireAckEvent: " + ackEvent);
		}
    }
    
    /** 
     * {@inheritDoc} 
     */
    public void fireReplyEvent(MulticastEvent replyEvent) throws UnknownEventException {
		
		// Throws UnknownEventException when no request for this source name was ever registered.
		TargetRequestInfo tarReqInfo = getTargetContextInfo(replyEvent.sourceName);
		
		// important. any exception before should cause to wait until timeout expire...
		TargetContext pendingTargetContext = tarReqInfo.getTargetContext(replyEvent.eventUID);
		// No context means the request already timed out or was answered, so the late reply is
		// dropped.
		if (pendingTargetContext == null) {
			if (_logger.isLoggable(Level.FINE)) {
				_logger.fine("MulticastEventDispatcher - fireReplyEvent: " + MulticastEvent.getEventType(1) + 
					" UID: " + replyEvent.eventUID + " was expired. ");
			}
		
			return;
		}// if (pendingTargetContext == null)...
		else {
			// The finished check, the store, the removal and the wake-up run under the context's
			// monitor so they cannot interleave with the timeout path in getReplies; a second
			// reply for a finished context is ignored.
			synchronized (pendingTargetContext) {
			
                // just in case that reply already received...
                // this is possible in a case where the reply Event is received in the request thread - if local machine is the reply sever
                // can occur when anotehr packet is received after it while waiting for the REPLY
				if (pendingTargetContext.isWorkerFinished())
					return;
				
				// get the RemoteEntry and init
				pendingTargetContext.replyObject = replyEvent.eventObj;
				
				// remove this target from table since we don't expect for reply from it anymore
				tarReqInfo.removeTargetContext(replyEvent.eventUID);
				
				// WAKEUP from WAIT
				pendingTargetContext.workerFinished();
			}
		}// else
		
		if (_logger.isLoggable(Level.FINE)) { 
			_logger.fine("MulticastEventDispatcher - fireReplyEvent: " + replyEvent);
		}
    }
	
	/**
	 * By a given targetName looks up their associated <code>TargetRequestInfo</code> 
	 */
	protected TargetRequestInfo getTargetContextInfo(String targetName) throws UnknownEventException {
		
		// validate request UID this source expects for
		TargetRequestInfo tarReqInfo = (TargetRequestInfo)m_TargetRequestInfoTable.get(targetName);
		// Entries are never removed from this table, so this fails only for a target that no
		// request of this dispatcher ever named.
		if (tarReqInfo == null) {
			throw new UnknownEventException("MulticastEventDispatcher - getPendingReply: " +
					"InternalError - TargetMember " + targetName + " never hasn't been initialized by this Dispatcher.");
		}
		
		return tarReqInfo;
	}
	
	/** 
	 * close this manager
	 */
	public void close() {
		if (_unicastEventDispatcher != null) {
			_unicastEventDispatcher.close();
			// Setting the field to null makes a second close skip the unicast dispatcher.
			_unicastEventDispatcher = null;
		}
		
		if (_logger.isLoggable(Level.FINE)) { 
			_logger.fine(m_DispatcherName + "-MulticastEventDispatcher closed successfully.");
		}
	}
}
