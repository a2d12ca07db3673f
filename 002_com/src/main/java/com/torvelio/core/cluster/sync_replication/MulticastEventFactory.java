/*
 * Creates outgoing request events and ACK or reply events for one group and source name, stamping
 * each with this factory's UID as the source UID. Request events take a sequence number from a
 * shared counter; replies carry the UID of the request they answer plus the sender's address and
 * port.
 */
package com.torvelio.core.cluster.sync_replication;

import com.torvelio.core.cluster.SyncPacket;

import edu.emory.mathcs.backport.java.util.concurrent.atomic.AtomicLong;

import java.net.InetAddress;
import java.util.List;

import net.jini.id.UuidFactory;

/**
 * Message Event Factory. Generate RequestEvent, RequestReplyEvent and AckEvent (i.e. incoming/outcoming messages).
 *
 */
public class MulticastEventFactory {
	
	/** counter for outcoming messages ( RequestEvent ) */
	private AtomicLong m_Counter;
	
	/** Group Name */
	private String m_GroupName;
	
	/** Source Name */
	private String m_SourceName;
	
	/** the UID of this factory */
	String m_FactoryUID;
	
	/**
	 * Constructor
	 */
	MulticastEventFactory(String logicGroupName, String sourceName)
	{
		// With incrementAndGet the first request gets seqNum 1, and numbers stay unique across all
		// threads using this factory.
		m_Counter			= new AtomicLong(0);
		m_GroupName = logicGroupName;
		m_SourceName = sourceName;
		// A fresh random UUID for each factory, sent as sourceUID so that
		// MulticastEvent.validateEventHeader can recognise this factory's own packets.
		m_FactoryUID = UuidFactory.generate().toString();
	}
	
	/**
	 * Generate a new MulticastMessage to be ready for broadcasting. This is the first format of the message.
	 */
	public MulticastEvent newRequestEvent(List<SyncPacket> requestObj, boolean isAsyncMode, boolean isOneWay, long replSessionID) {
		
		// maintain sequence number - broadcast seqNum
		long seqNum = m_Counter.incrementAndGet();
		
		// No requestUID, address or port yet; the -1 port is not stored because the address is
		// null.
		return new MulticastEvent(
				(short) 1, 
				m_GroupName, m_SourceName, 
				m_FactoryUID, seqNum, 
				null, 
				requestObj, 
				null,  // no target member define yet
				-1, // no port yet, just after receive
				isAsyncMode,
				isOneWay,
				replSessionID);
	}
	
	/** set payload to Multicast message Ack/Reply event    
	 * 
	 * @param eventType
	 */
	public MulticastEvent newReply(short eventType, String requestUID, InetAddress address, int port) {
		
		// eventType is passed through unchecked, and address and port are stored only when address
		// is non-null.
		return new MulticastEvent(eventType, 
				m_GroupName, 
				m_SourceName, 
				m_FactoryUID, 
				requestUID,
				address,
				port);
	}
	
	/**
	 * @return Returns the factoryUID.
	 */
	public String getFactoryUID() {
		return m_FactoryUID;
	}
}
