/*
 * Wraps any object as a CCI Record and keeps with it a lease, a remote event listener, an event
 * registration, a timeout and a count, all set and read through accessors that do no checks.
 * hashCode and equals depend only on the wrapped object, and clone always throws.
 */
package com.torvelio.jca;

import javax.resource.cci.Record;

import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.lease.Lease;

/**
 * The needed implementation of the Record interface.
 * This is a record of type pojo.
 */
public class GSRecordPojo implements Record {
    private Object pojo;
    private String recordName = "RecordEntry";
    private String recordShortDescription = "Record holding a JINI pojo.";
    /**
     * Defaults to Long.MAX_VALUE until setTimeout replaces it.
     */
    private long timeout = Long.MAX_VALUE;
    private int count;
    private Lease lease;
    private RemoteEventListener listener;
    private EventRegistration eventRegistration;

    // default constructor
    public GSRecordPojo() {
    }

    // The pojo the Record holds
    public GSRecordPojo(Object pojo) {
        this.pojo = pojo;
    }

    public void setPojo(Object pojo) {
        this.pojo = pojo;
    }

    public Object getPojo() {
        return pojo;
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

    public int hashCode() {
        // Taken from the wrapped object's own hashCode, or 0 when it is null; the other fields
        // never affect it, which keeps it consistent with equals.
        return (this.pojo == null ? 0 : this.pojo.hashCode());
    }

    public boolean equals(Object other) {
        // Both objects null counts as equal; otherwise the wrapped object's equals decides, and
        // any argument that is not a GSRecordPojo, null included, gives false.
        if (other instanceof GSRecordPojo)
            if (this.pojo == null)
                return (((GSRecordPojo) other).getPojo() == null);
            else
                return this.pojo.equals(((GSRecordPojo) other).getPojo());
        else
            return false;
    }

    public Object clone() throws CloneNotSupportedException {
        // Always thrown, so clone never yields a copy.
        throw new CloneNotSupportedException("Clone not supported on GSRecordPojo");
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
