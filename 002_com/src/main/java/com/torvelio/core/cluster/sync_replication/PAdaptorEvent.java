/*
 * Holds one sync-replication message as public fields that sender and receiver read and write
 * directly. A request is built with the long constructor. It first sets the shared header through
 * the short constructor, then adds the sequence number, payload, mode flags and session id. Acks
 * and replies use only the short constructor, so those extra fields keep their defaults (0, null,
 * false). The static getEventType(int) only turns the numeric type into a label for logs.
 */
package com.torvelio.core.cluster.sync_replication;

import java.io.Serializable;

/**
 * An event carried by a sync-replication protocol adaptor between group members: a replication
 * request (type 1), its acknowledgement (type 2) or its reply (type 3), with the header the
 * receiver needs to route and order it.
 */
public class PAdaptorEvent implements Serializable {
    private static final long serialVersionUID = 1L;

    /** class name of the protocol adaptor that carries the event */
    public String protocolAdaptorName;
    public String groupName;
    public String sourceName;
    public String sourceUID;
    public long seqNum;
    public Object eventObj;
    public short eventType;
    public String eventUID;
    public boolean isAsyncMode;
    public boolean isOneWay;
    public long eventSessionID;
    /** port the target sends its reply to, -1 when none */
    public int replyPort = -1;
    /** the event already in its wire form, null until serialized */
    public byte[] serializedData;

    /**
     * A replication request.
     */
    public PAdaptorEvent(String protocolAdaptorName, String groupName, String sourceName, String sourceUID,
                         long seqNum, Object eventObj, short eventType, String eventUID,
                         boolean isAsyncMode, boolean isOneWay, long eventSessionID) {
        // The header is set first through the ack/reply constructor, so both kinds of event set
        // their routing fields in one place.
        this(protocolAdaptorName, groupName, sourceName, sourceUID, eventType, eventUID);
        this.seqNum = seqNum;
        this.eventObj = eventObj;
        this.isAsyncMode = isAsyncMode;
        this.isOneWay = isOneWay;
        this.eventSessionID = eventSessionID;
    }

    /**
     * An acknowledgement or a reply.
     */
    public PAdaptorEvent(String protocolAdaptorName, String groupName, String sourceName, String sourceUID,
                         short eventType, String eventUID) {
        this.protocolAdaptorName = protocolAdaptorName;
        this.groupName = groupName;
        this.sourceName = sourceName;
        this.sourceUID = sourceUID;
        this.eventType = eventType;
        this.eventUID = eventUID;
    }

    /**
     * This instance getter returns the raw short; the static overload below, which takes an int,
     * is the one that gives a name.
     */
    public short getEventType() {
        return eventType;
    }

    /**
     * Name of an event type, for logging.
     */
    public static String getEventType(int eventType) {
        // A value other than 1, 2 or 3 is not rejected but shown with its number; for example, 7
        // gives UNKNOWN(7).
        switch (eventType) {
            case 1:
                return "REQUEST";
            case 2:
                return "ACK";
            case 3:
                return "REPLY";
            default:
                return "UNKNOWN(" + eventType + ")";
        }
    }
}
