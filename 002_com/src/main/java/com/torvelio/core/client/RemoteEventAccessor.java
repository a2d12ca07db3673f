/*
 * Lets code in this package reach EntryArrivedRemoteEvent's non-public fields through static
 * methods, which keeps those fields off the event's public API. Each method reads or writes one
 * field directly, with no copying and no checks beyond creating the filter list on demand.
 */
package com.torvelio.core.client;

import com.torvelio.core.EntryPacket;

import java.util.ArrayList;

/**
 * Access for the notify machinery (multicast notify worker and registrations) to the parts of an
 * EntryArrivedRemoteEvent that are not public: its entry packet, its sequence number, the
 * multicast template it was raised for and the filters that accepted it.
 */
public class RemoteEventAccessor
{
    /**
     * @return the entry packet the event carries
     */
    public static EntryPacket getEventContextPacket(EntryArrivedRemoteEvent event)
    {
        return event._entryPacket;
    }

    /**
     * Starts an empty list of accepting filters sized for the given number of filters; from now
     * on only filters added by addAcceptableFilterID accept the event.
     */
    public static void initAcceptableFilterList(EntryArrivedRemoteEvent event, int size)
    {
        // Replaces any existing list, so filter IDs recorded before this call are dropped; size is
        // only the initial capacity.
        event._acceptableFilterIDs = new ArrayList<String>(size);
    }

    /**
     * Records that the filter with the given ID accepted the event.
     */
    public static void addAcceptableFilterID(EntryArrivedRemoteEvent event, String filterID)
    {
        // Creates the list on demand, so adding works even when initAcceptableFilterList was not
        // called first.
        if (event._acceptableFilterIDs == null)
            event._acceptableFilterIDs = new ArrayList<String>();
        event._acceptableFilterIDs.add(filterID);
    }

    public static void setMulticastTemplateID(EntryArrivedRemoteEvent event, String templateID)
    {
        event._multicastTemplateID = templateID;
    }

    public static String getMulticastTemplateID(EntryArrivedRemoteEvent event)
    {
        return event._multicastTemplateID;
    }

    public static void setTemplateUID(EntryArrivedRemoteEvent event, String templateUID)
    {
        event._templateUID = templateUID;
    }

    public static void setRemoteEventSequence(EntryArrivedRemoteEvent event, long sequence)
    {
        // Goes through the event's own setSequenceNumber rather than writing a field.
        event.setSequenceNumber(sequence);
    }
}
