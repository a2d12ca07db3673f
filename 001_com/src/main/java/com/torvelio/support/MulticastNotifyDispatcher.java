/*
 * Packs the pending notify events from a batch of registrations into one byte packet and sends it
 * through a MulticastEndpoint configured from per-space properties. dispatch builds the packet and
 * sends it only when some registration has events. close shuts the endpoint once and takes the
 * same lock as isClosed.
 */
package com.torvelio.support;

import com.torvelio.core.client.EntryArrivedRemoteEvent;
import com.torvelio.core.client.RemoteEventAccessor;
import com.torvelio.kernel.log.JProperties;
import com.torvelio.worker.multicast.MulticastConfig;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MulticastNotifyDispatcher {
    private String spaceName;
    private String dispatcherName;
    private boolean closed = false;
    private static Logger logger = Logger.getLogger("com.mileren.worker.multicast");
    private MulticastEndpoint sender;


    public MulticastNotifyDispatcher(String spaceName, String hostName) throws IOException {
        this.spaceName = spaceName;
        dispatcherName = "MulticastNotifyEventDispatcher-" + this.spaceName;
        sender = new MulticastEndpoint(hostName, createConfig());
    }

    /**
     * Each setting falls back to a built-in default when the space defines no such property. ttl
     * is parsed as an int, so a non-numeric value throws NumberFormatException here and the
     * constructor fails.
     */
    private MulticastConfig createConfig() {
        String multicastGroupName = JProperties.getSpaceProperty(spaceName, "workers.MulticastNotifyWorker.multicast-group", "224.0.0.1");
        String multicastPort = JProperties.getSpaceProperty(spaceName, "workers.MulticastNotifyWorker.multicast-port", "34721");
        String ttl = JProperties.getSpaceProperty(spaceName, "workers.MulticastNotifyWorker.ttl", "4");
        String discoveryInf = JProperties.getSpaceProperty(spaceName, "workers.MulticastNotifyWorker.discovery-interface", "localhost");

        if (logger.isLoggable(Level.INFO)) {
            logger.info("\n\t" + dispatcherName + " : Started " + "\n\t\tMulticast Group : " + multicastGroupName + "\n\t\tMulticast Port : " + multicastPort + "\n\t\tTTL : " + ttl + "\n\t\tDiscovery Interface : " + discoveryInf);
        }

        return new MulticastConfig(multicastGroupName, multicastPort, Integer.parseInt(ttl), discoveryInf);
    }

    public synchronized boolean isClosed() {
        return closed;
    }

    public synchronized void close() {
        // Repeated calls return at once, so the endpoint is closed only on the first call.
        if (closed)
            return;

        sender.close();

        closed = true;

        if (logger.isLoggable(Level.INFO)) {
            logger.info(dispatcherName + " closed successfully.");
        }

    }

    public void dispatch(NotifyRegistration[] requests) throws Exception {
        byte[] bytes = buildPacket(requests);
        if (bytes == null)
            return;

        sender.send(bytes);
    }


    /**
     * Changes the caller's array: registrations with no events are replaced by null, and those
     * that are written have their events cleared. The packet is an int count of non-empty
     * registrations followed by one event block for each. Example: event counts 0, 2, 1 set slot 0
     * to null, write a header of 2, then a block of two events and a block of one.
     */
    private byte[] buildPacket(NotifyRegistration[] requests) throws Exception {
        int nonNullReqCounter = 0;
        for (int i = 0; i < requests.length; i++) {
            if (requests[i].getEventCount() == 0)
                requests[i] = null;
            else
                nonNullReqCounter++;
        }

        // Returning null tells dispatch to skip sending, so an all-empty batch produces no packet.
        if (nonNullReqCounter == 0) {
            return null;
        }

        //create the stream
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream to = new DataOutputStream(bo);

        to.writeInt(nonNullReqCounter);

        for (int i = 0; i < requests.length; i++) {
            if (requests[i] == null)
                continue;

            writeEvents(to, requests[i].getEvents());
            requests[i].clearEvents();
        }
        to.flush();

        byte[] bytes = bo.toByteArray();
        to.close();

        return bytes;
    }

    /**
     * Block layout: an int event count, then for each event its multicast template id as modified
     * UTF, an int byte length and the serialized event, so a reader can split the events by
     * length.
     */
    private void writeEvents(DataOutputStream o, LinkedHashSet events) throws Exception {
        o.writeInt(events.size());
        for (Iterator iterator = events.iterator(); iterator.hasNext(); ) {
            EntryArrivedRemoteEvent event = (EntryArrivedRemoteEvent) iterator.next();
            o.writeUTF(RemoteEventAccessor.getMulticastTemplateID(event));

            byte[] bytes = SerialUtils.serialize(event);
            o.writeInt(bytes.length);
            o.write(bytes);
        }
    }

}
