/*
 * Groups the entries a producer sends to one target. They arrive either as a list built with
 * addEntry and addEntries, or as a single entry set with setEntry.
 */
package com.torvelio.jms;

import com.torvelio.core.client.ExternalEntry;

import java.util.Enumeration;
import java.util.Vector;

public class ProducerMessages
{
    private ExternalEntry entry = null;
    private Vector entries = null;
    private String target = null;

    public ProducerMessages(String target) {
        entries = new Vector();
        this.target = target;
    }

    public void addEntry(ExternalEntry me) {
        entries.addElement(me);
    }

    public void setEntry(ExternalEntry me) {
        entry = me;
    }

    /**
     * Adds a Vector of entries into the current list.
     */
    public void addEntries(Vector entries) {
        Enumeration iter = entries.elements();
        while (iter.hasMoreElements()) {
            this.entries.addElement(iter.nextElement());
        }
    }

    public Vector getEntries() {
        // A single entry set through setEntry takes precedence. The list is ignored and a new
        // one-element Vector is returned; otherwise the live list itself is returned.
        if (entry != null) {
            Vector vec = new Vector();
            vec.add(entry);
            return vec;
        }
        return entries;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getTarget() {
        return target;
    }

    public String toString() {
        // Shows only the list field, not the single entry set through setEntry.
        return "ProducerMessages:" + "  |  destination:  " + getTarget()
                + " | entries vec: " + entries;
    }

}
