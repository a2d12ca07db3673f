/*
 * Packs the pending notify events of several templates into one byte message and sends it as a
 * single multicast datagram. The constructor reads the group, port, TTL and interface from space
 * properties, with defaults, and opens a MulticastNotifyEventManager with them. dispatchEvent
 * encodes the message through eventDataToBytes and serializeRemoteEvent, emptying each template's
 * dispatch queue as it goes. It sends nothing when no template has events.
 */
package com.torvelio.worker.multicast;

import com.torvelio.support.SerialUtils;
import com.torvelio.core.client.EntryArrivedRemoteEvent;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.kernel.log.JProperties;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MulticastNotifyEventDispatcher{

    private String _spaceName;
	private String _dispatcherName;
	private boolean _IsClosed = false;
	private String _fullSpaceName;
	// server's logger
	private static Logger _logger = Logger.getLogger("com.mileren.worker.multicast");
	//Manager for handling the market place.
	private MulticastNotifyEventManager _eventManager;
	
	public MulticastNotifyEventDispatcher(String spaceName, String containerName,
			String dispatcherName) throws IOException {
		_spaceName = spaceName;
		// Must come before getMulticastConfig, which looks up properties by the full space name
		// and logs _dispatcherName.
		_fullSpaceName = JSpaceUtilities.createFullSpaceName(containerName, spaceName);
		_dispatcherName = "MulticastNotifyEventDispatcher-" + _spaceName;	
		// The manager is named from the dispatcherName argument, while the _dispatcherName used in
		// logs is built from the space name.
		_eventManager  = new MulticastNotifyEventManager(dispatcherName, getMulticastConfig());
	}
	
    /**
     * Retrieve the Multicast-config
     * @return MulticastConfig instance.
     */
    private MulticastConfig getMulticastConfig(){

		String group = JProperties.getSpaceProperty(_fullSpaceName, "workers.MulticastNotifyWorker.multicast-group", "224.0.0.1");
		String port  = JProperties.getSpaceProperty(_fullSpaceName, "workers.MulticastNotifyWorker.multicast-port", "34721");
		String ttl = JProperties.getSpaceProperty(_fullSpaceName, "workers.MulticastNotifyWorker.ttl", "4");
        String discoveryInterface = JProperties.getSpaceProperty(_fullSpaceName, "workers.MulticastNotifyWorker.discovery-interface", "localhost");

        if (_logger.isLoggable(Level.INFO))
            _logger.info(new StringBuffer().append("\n\t").append(_dispatcherName).append(" : Started ").
                     append("\n\t\tMulticast Group : ").append(group).
                     append("\n\t\tMulticast Port : ").append(port).
                     append("\n\t\tTTL : ").append(ttl).
                     append("\n\t\tDiscovery Interface : ").append(discoveryInterface).toString());
		
        // ttl is parsed here and port inside MulticastConfig, so a non-numeric value in either
        // property makes the constructor throw NumberFormatException.
        return new MulticastConfig(group, port, Integer.parseInt(ttl), discoveryInterface);    
	    
	}	
	
	
    protected synchronized boolean isClosed(){
        return _IsClosed;
    }

    
	/**
	 * The flag makes repeat calls return at once, without closing the manager again or logging.
	 */
	protected synchronized void close() {
		if (_IsClosed)
			return;

		_eventManager.close();
		_IsClosed = true;

		if (_logger.isLoggable(Level.INFO))
			_logger.info(_dispatcherName + " closed successfully.");
	}

	protected void dispatchEvent(MulticastTemplateInfo[] templateInfo) throws Exception {

           byte[] dispatchByteData = eventDataToBytes(templateInfo);

            if(dispatchByteData == null)
                return;

            _eventManager.send(dispatchByteData);

	}


    /**
     * Message layout: an int count of non-empty templates; per template, an int event count; per
     * event, the template id in modified UTF-8, the serialized length and the bytes. Example:
     * queue sizes 0, 2, 1 give numOfPackets 2, entry 0 becomes null, and the message holds int 2,
     * then int 2 with two events, then int 1 with one event.
     */
    private byte[] eventDataToBytes(MulticastTemplateInfo[] templateInfo) throws Exception{

        //count number of non empty-dispatch-queue-lists .
        int numOfPackets = 0;

         for (int i = 0; i < templateInfo.length; i++) {

            int eventQueueSize = templateInfo[i].getEventQueueSize();

             // Nulling empty entries lets the second pass skip them; this changes the caller's
             // array.
             if(eventQueueSize == 0)
                 templateInfo[i] = null;
             else{
                 numOfPackets++;
             }
         }

        //no pending events
        if(numOfPackets == 0)
            return null;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream outputStream = new DataOutputStream(baos);

        outputStream.writeInt(numOfPackets);


        for (int i = 0; i < templateInfo.length; i++) {

                 if(templateInfo[i] == null) continue;

                 LinkedHashSet eventQueue =  templateInfo[i].getEventDispatchQueue();

                 serializeRemoteEvent(outputStream, eventQueue);

                 //reset the templateInfo dispatch buffer
                 templateInfo[i].clearDispatchInfo();
        }

        outputStream.flush();

        byte[] bytes = baos.toByteArray();
        outputStream.close();

        return bytes;

    }

    private void serializeRemoteEvent(DataOutputStream outStream, LinkedHashSet eventQueue) throws Exception {

        int eventQueueSize = eventQueue.size();
        // first int is the packet count (num of events in sub-packet)
        outStream.writeInt(eventQueueSize);

        Iterator eventIter   = eventQueue.iterator();

        while (eventIter.hasNext()) {

            EntryArrivedRemoteEvent theEvent =
                    (EntryArrivedRemoteEvent) eventIter.next();

            String templateID = theEvent.getTemplateUID();

            // writeUTF throws NullPointerException on a null id and fails when the encoded id
            // exceeds 65535 bytes.
            outStream.writeUTF(templateID);

            byte[] objBytes = SerialUtils.serialize(theEvent);
            outStream.writeInt(objBytes.length);
            outStream.write(objBytes);
        }
    }

}
