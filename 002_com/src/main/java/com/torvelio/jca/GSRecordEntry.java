/*
 * Wraps one Jini Entry as a CCI Record and keeps with it a lease, a remote event listener, an
 * event registration, a timeout and a count, each set and read through plain accessors that do no
 * checks. Identity rests on the entry alone: hashCode and equals look only at it, and clone always
 * throws.
 */
package com.torvelio.jca;

import javax.resource.cci.Record;

import net.jini.core.entry.Entry;
import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.lease.Lease;

/**
 * The needed implementation of the Record interface.
 * This is a record of type entry.
 */
public class GSRecordEntry
        implements Record {

    private Entry entry;
    private String recordName = "RecordEntry";
    private String recordShortDescription = "Record holding a JINI entry.";
    /**
     * Defaults to Long.MAX_VALUE, so a record whose timeout is never set carries the largest long
     * value.
     */
    private long timeout = Long.MAX_VALUE;
    /**
     * Starts at 0 and changes only through setCount.
     */
    private int count;
    private Lease lease;
    private RemoteEventListener listener;
    private EventRegistration eventRegistration;

    // default constructor
    public GSRecordEntry() {
    }

    // The Entry the Record holds
    public GSRecordEntry(Entry entry) {
        this.entry = entry;
    }

    public void setEntry(Entry entry) {
        this.entry = entry;
    }

    public Entry getEntry() {
        return entry;
    }


    public void setListener(RemoteEventListener listener) {
        this.listener = listener;
    }

    public RemoteEventListener getListener() {
        return listener;
    }


    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setLease(Lease lease) {
        this.lease = lease;
    }

    public Lease getLease() {
        return lease;
    }

    public String getRecordName() {
        return recordName;
    }

    public void setRecordName(String recordName) {
        this.recordName = recordName;
    }

    public String getRecordShortDescription() {
        return recordShortDescription;
    }

    public void setRecordShortDescription(String recordShortDescription) {
        this.recordShortDescription = recordShortDescription;
    }

    /**
     * Derived only from the entry, and 0 when it is null, so two records that differ just in name,
     * lease, timeout or count give the same hash.
     */
    public int hashCode() {
        return (this.entry == null ? 0 : this.entry.hashCode());
    }

    public boolean equals(Object other) {
        // Both entries null counts as equal; otherwise the entry's own equals decides, and any
        // argument that is not a GSRecordEntry, null included, gives false.
        if (other instanceof GSRecordEntry)
            if (this.entry == null)
                return (((GSRecordEntry) other).getEntry() == null);
            else
                return this.entry.equals(((GSRecordEntry) other).getEntry());
        else
            return false;
    }

    public Object clone() throws CloneNotSupportedException {
        // Always thrown, so a record can never be copied through clone.
        throw new CloneNotSupportedException("Clone not supported on GSRecordEntry");
    }

    public EventRegistration getEventRegistration() {
        return eventRegistration;
    }

    public void setEventRegistration(EventRegistration eventRegistration) {
        this.eventRegistration = eventRegistration;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
