package com.torvelio.jms;

import com.torvelio.core.client.ExternalEntry;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This class holds the messages with their Destination targets to be sent to the space.
 * The messages may be routed to 1 or more destinations.
 */

public class ProducerMessages {

    private ExternalEntry extEntry = null;

    //holds messages to be sent either to QUEUE or to TOPIC as specified in target
    private Vector entries = null;

    //current destination name we are dealing with.
    private String target = null;


    public ProducerMessages(String dest) {
        entries = new Vector();
        target = dest;
    }

    public void addEntry(ExternalEntry externalEntry) {
        entries.addElement(externalEntry);
    }

    public void setEntry(ExternalEntry externalEntry) {
        this.extEntry = externalEntry;
    }

    public void addEntries(Vector entriesVec) {
        // Elements are copied one at a time; the argument vector itself is not kept.
        Enumeration e = entriesVec.elements();
        while (e.hasMoreElements())
            entries.addElement(e.nextElement());
    }

    public Vector getEntries() {
        // An entry set through setEntry takes precedence: a new one-element vector is returned and
        // the added entries are ignored.
        if (extEntry != null) {
            Vector vec = new Vector();
            vec.add(extEntry);
            return vec;
        }

        // This is the live vector, so changes made by the caller show up in this object.
        return entries;
    }

    public void setTarget(String dest) {
        target = dest;
    }

    public String getTarget() {
        return target;
    }

    public String toString() {
        // Only the entries vector is printed, not an entry set through setEntry.
        return "ProducerMessages:  |  destination:  " + getTarget() + " | entries vec: " + entries;
    }
}
