/*
 * Represents one replication packet on the multicast transport and converts it to and from bytes.
 * serializeEvent writes a fixed header (group, source name, source UID, type, async flag), then
 * fields that depend on the type, then the payload object. deserializeEvent reads that header in
 * the same order, checks it with validateEventHeader against the receiver's factory UID, and only
 * then reads the payload and builds the event. Type 1 events carry the session ID and sequence
 * number and, when synchronous, the one-way flag and reply port; every other type carries the
 * event UID instead. The sender address and port are transient and are set only on the receiving
 * side.
 */
package com.torvelio.core.cluster.sync_replication;

import com.torvelio.support.MulticastEventManager;
import com.torvelio.support.SerialUtils;

import java.io.IOException;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.net.InetAddress;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This is the base class for the asynchronous events used by the underlying transport used by the multicast
 * transport.<br> Two kind of eventTypes those supported for Multicast:
 * <ul> <li/><code>MsgEventHandler.TYPE_ACK </code> : sent by a target instance confirming the receipt of a 
 * request.</li>
 * <li/><code>MsgEventHandler.TYPE_REPLY</code> : the requested event - holds the data or 
 * exception or any other return value.</li>
 * </ul>
 *
 */
public class MulticastEvent extends PAdaptorEvent implements Serializable {
	
    static final long serialVersionUID = 8175102445636269461L;
    
	/** This class is available only for member within the same group */
	public transient InetAddress  _address;
	/**
	 * Transient, like _address: serializeEvent never writes it, so it has to be set again after
	 * each receive through setDataGramInfo.
	 */
	public transient int _port;
	
	/**
	 * Passed to every super constructor as the adapter name, so every event of this class is
	 * tagged with MulticastEventManager.
	 */
	static final String PROTOCOL_ADAPTER_NAME = MulticastEventManager.class.getName();

	private static final Logger _logger = Logger.getLogger("com.mileren.core.cluster.sync_replication"); 

	
	/**
	 * constructor ( created by deserializeEvent and for outgoing requests )
	 */
	public MulticastEvent(short eventType, 
			String groupName, 
			String sourceName,
			String sourceUID,
			long seqNum, 
			String requestUID,
			Object eventObj, 
			InetAddress hostAddress, 
			int port,
			boolean isAsyncMode,
			boolean isOneWay,
			long replSessionID)
	{
		// Address and port are stored only when hostAddress is non-null; otherwise _address stays
		// null and _port stays 0.
		super(PROTOCOL_ADAPTER_NAME, groupName, sourceName, sourceUID, 
			  seqNum, eventObj, eventType, requestUID, isAsyncMode, isOneWay, replSessionID);
		
		// set the source info
		if (hostAddress != null)
			setDataGramInfo(hostAddress, port);
	}
	
	/**
	 * constructor ( created by outgoing events )
	 */
	public MulticastEvent(short eventType, 
			String groupName, 
			String sourceName,
			String sourceUID,
			String requestUID,
			InetAddress hostAddress, 
			int port)
	{
		super(PROTOCOL_ADAPTER_NAME, groupName, sourceName, sourceUID, eventType, requestUID);
		
		// set the source info
		if (hostAddress != null)
			setDataGramInfo(hostAddress, port);
	}
	
	/**
	 * set the UDP from and port data (set only at receiver side)
	 * 
	 * This data is used to add info to this event like the size of
	 * the underlying Datagram data etc.
	 *  
	 * @param address java.net.InetAddress
	 */
	public void setDataGramInfo(InetAddress address, int port) { 
		_address = address; 
		_port = port;
	}
	
	/**
	 * @return Returns the address.
	 */
	public InetAddress getAddress() {
		return _address;
	}
	
        /**
         * @return Returns the port.
         */
        public int getPort() {
                return _port;
        }
	
	public void setSerializedData(byte[] data)
	{
		// When this is set, serializeEvent writes the buffer verbatim instead of encoding the
		// fields, so it must already hold the layout that deserializeEvent reads.
		serializedData = data;
	}
	  
	public byte[] getSerializedData()
	{
		return serializedData;
	}

	/**
	 * Equality and hashCode use only eventUID, so two events with the same UID match whatever
	 * their type, payload or sender address.
	 */
	public boolean equals(Object obj) {
    	if (obj instanceof MulticastEvent) {
    		MulticastEvent event = (MulticastEvent)obj;
    		
    		return eventUID.equals(event.eventUID);
    	}
    	
    	return false;
    }
    
    public int hashCode() { 
    	return eventUID.hashCode();
    }
    
    public String toString() {
		StringBuffer sb = new StringBuffer();
		
		sb.append("MessageEvent:");
		sb.append(" Type: " + getEventType(eventType));
		sb.append(" | GroupName: " + groupName);
		sb.append(" | SourceName: " + sourceName);
		
		// Only type 1 events carry mode, session and sequence fields on the wire, so only they
		// print them.
		if (eventType == 1) {
			sb.append(" | isAsyncMode: " + isAsyncMode);
			sb.append(" | isOneWay: " + isOneWay);
			sb.append(" | replSessionID: " + eventSessionID);
			sb.append(" | SeqNum: " + seqNum);
		}
		
		if (serializedData != null) {
			sb.append(" | Size: " + serializedData.length + " bytes");
		}
		
		sb.append(" | UID: " + eventUID);
		
		if (_address != null) {
			sb.append(" | SourceAddress: " + _address + ":" + _port);
		}
		
		return sb.toString();
	}
    
	/**
	 * Serialise this MulticastEvent into given ObjectOutput
	 */
    public void serializeEvent(ObjectOutput out) throws IOException
    {	
    	// use the serialized data buf
	    if (serializedData != null) {
	    	out.write(serializedData);
	    	return;
	    } 
	    	
	    // write the buffer to output
		out.writeUTF(groupName);
		// The order of these writes is the wire format and must match the read order in
		// deserializeEvent; changing one side alone makes every later field misread.
		out.writeUTF(sourceName);
		out.writeUTF(sourceUID);
		out.writeShort(eventType);
		out.writeBoolean(isAsyncMode);
		
		if (1 == eventType) {
			out.writeLong(eventSessionID); // replSessionID
			out.writeLong(seqNum);
			
			// Asynchronous type 1 events end after the sequence number, since the reader looks for
			// the one-way flag and reply port only when isAsyncMode is false.
			if (!isAsyncMode) {
				out.writeBoolean(isOneWay);
				out.writeInt(replyPort);
			}
		}
		else {	
			// MsgType and UID are in ACK and REPLY types
			out.writeUTF(eventUID);
		}
		
		// The payload is written for every type, but deserializeEvent does not read it for type 2,
		// so those trailing bytes stay unread.
		out.writeObject(eventObj);
	}
    
    public static boolean validateEventHeader(String factoryUID, 
    		String groupName, String sourceName, String sourceUID, short eventType, long seqNum, String eventUID) {
    	
    	if (eventType == 1) {
	    	
	    	// A type 1 packet whose source UID equals this factory's UID was sent by this same
	    	// factory and came back over multicast, so it is dropped. With a null factoryUID both
	    	// checks pass and every header is accepted.
	    	if (factoryUID != null && factoryUID.equals(sourceUID)) {
				if (_logger.isLoggable(Level.FINE)) {
					_logger.fine("VALIDATE-HEADER IGNORE - Received " + getEventType(eventType) + " packed: " +
							"seqNum " + seqNum + " routed back to sender. SourceUID: " + sourceUID);
				}
				
				return false;
			}
    	}
    	else
    	{
    		// Packets of any type other than 1 are kept only when their UID ends with this
    		// factory's UID; with factoryUID "abc", a UID of "17abc" passes and "17xyz" is
    		// dropped.
    		if (factoryUID != null && !eventUID.endsWith(factoryUID)) {
    			if (_logger.isLoggable(Level.FINE)) {
					_logger.fine("VALIDATE-HEADER IGNORE - Received " + getEventType(eventType) + " packed: " +
							"UID " + eventUID + " not owner of this reply.");
    			}
    				
				return false;
    		}
    	}
    	
    	return true;
    }
    
    public static MulticastEvent deserializeEvent(byte[] eventData) 
    	throws IOException, ClassNotFoundException {
    	
		// A null factoryUID skips both header checks, and a null reply address leaves the event's
		// address and port unset.
		return deserializeEvent(null, null, eventData); // if factoryUID is null, no validate event at Incoming
	}
    
    public static MulticastEvent deserializeEvent(String factoryUID, InetAddress replyAddress, byte[] eventData) 
    	throws IOException, ClassNotFoundException {
    	
    	// Defaults for fields only some types carry: seqNum and session ID stay 0 for types other
    	// than 1, and replyPort stays -1 unless a synchronous type 1 header supplies it.
    	long seqNum = 0;
    	String eventUID = null;
    	Object eventObj = null;
    	long eventSessionID = 0;
    	int replyPort = -1;
    	boolean isOneWay = false;
    	
		/*------ Deserialize optimization (read only headers) -------*/
    	
		// seek into SynchEvent object, before that read PAadapterEvent fields
		SerialUtils.GSByteArrayInputStream bais = new SerialUtils.GSByteArrayInputStream(eventData, eventData.length);
		// The header fields are read first, so a packet that validateEventHeader rejects never has
		// its payload object deserialized.
		SerialUtils.NoHeaderObjectInputStream ois = new SerialUtils.NoHeaderObjectInputStream(bais);
		
		// PAdaptorEvnet data
		// please note that ordering must be taken account when reading and writing
	  	String groupName = ois.readUTF();
		String sourceName = ois.readUTF();
		String sourceUID = ois.readUTF();
		short  eventType = ois.readShort();
		boolean isAsyncMode = ois.readBoolean();
		  
		if (eventType == 1) {
			eventSessionID = ois.readLong();
			seqNum = ois.readLong();
			
			if (!isAsyncMode) {
				isOneWay = ois.readBoolean();
				replyPort = ois.readInt();
			}
		}
		else {
			// Only types other than 1 carry eventUID; for type 1 it stays null and is passed to
			// the constructor as the requestUID.
			eventUID = ois.readUTF();
		}
		
		// validate the event type
		if (validateEventHeader(factoryUID, groupName, sourceName, sourceUID, eventType, seqNum, eventUID)) {
			// Type 2 events are built with a null eventObj, since no payload object is read for
			// them.
			if (eventType != 2) {
				
				// read the whole eventObj
				eventObj = ois.readObject();
			}
			
			// replyPort is kept only when replyAddress is non-null, because the constructor stores
			// address and port together.
			return new MulticastEvent(eventType, groupName, sourceName, sourceUID, seqNum, 
					eventUID, eventObj, replyAddress, replyPort, 
					isAsyncMode, isOneWay, eventSessionID);
		}
    	
    	// Null means validateEventHeader filtered the packet out, so callers must check for it.
    	return null;
	}
}
