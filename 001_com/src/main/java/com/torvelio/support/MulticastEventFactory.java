/*
 * Builds multicast replication events stamped with one group address, one group port and a UUID
 * generated once per factory. createEvent numbers data events from a counter held by each factory.
 * createAddressedEvent builds events aimed at one peer and address, with no sequence number.
 */
package com.torvelio.support;

import com.torvelio.core.cluster.sync_replication.MulticastEvent;

import edu.emory.mathcs.backport.java.util.concurrent.atomic.AtomicLong;

import java.net.InetAddress;

import net.jini.id.UuidFactory;

public class MulticastEventFactory {

    private AtomicLong sequenceNumber = new AtomicLong(0);
    private String groupAddress;
    private String groupPort;
    public String uuid;

    public MulticastEventFactory(String groupAddress, String groupPort) {
        this.groupAddress = groupAddress;
        this.groupPort = groupPort;
        this.uuid = UuidFactory.generate().toString();
    }

    public MulticastEvent createEvent(Object eventObj, boolean isJmsBus, boolean isExternalEvent, long eventSessionID) {
        // Atomic increment from 0, so the first event carries 1 and the next carries 2, even when
        // events are created from several threads.
        long eventSequenceNumber = sequenceNumber.incrementAndGet();
        return new MulticastEvent(
                (short) 1, groupAddress, groupPort, uuid, eventSequenceNumber, null,
                eventObj, null, -1, isJmsBus, isExternalEvent, eventSessionID);
    }

    public MulticastEvent createAddressedEvent(short eventType, String peerID, InetAddress address, int port) {
        return new MulticastEvent(eventType, groupAddress, groupPort, uuid, peerID, address, port);
    }

    public String getUuid() {
        return uuid;
    }
}
