/*
 * Holds one multicast notify registration on the client: the command entry written to the space,
 * the listener, the handback and a queue of events awaiting delivery. The receiver thread calls
 * isValid to match incoming template IDs and addEvent to queue cloned events. The delivery thread
 * calls notifyEvents to pass them to the inherited notify. Expiry is tracked locally in
 * absExprTime, which setLease sets on creation and renewal and cancelLease zeroes. An expired or
 * cancelled context therefore throws UnknownLeaseException on its next match and is removed by the
 * receiver.
 */
package com.torvelio.core.client;

import com.torvelio.core.IJSpace;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.kernel.time.SystemTime;
import com.torvelio.worker.multicast.MulticastCommandEntry;

import java.rmi.MarshalledObject;
import java.util.List;
import java.util.Vector;

import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.lease.Lease;
import net.jini.core.lease.UnknownLeaseException;

/**
 * NotifyListener extension. Stores information related to a notify template operation. 
 * Notification from the space will be stored in the eventQueue and will be executed in
 * a separate thread.
 */
public class MulticastTemplateContext extends NotifyDelegatorListener {

    public MulticastCommandEntry commandEntry;
    public IJSpace spaceProxy;
    /**
     * A Vector, so the receiver thread's add and the delivery thread's remove are each
     * synchronized.
     */
    public List eventQueue;
    public MarshalledObject handback;
    /**
     * Absolute local expiry in milliseconds: Long.MAX_VALUE means never, and 0 means cancelled.
     */
    public long absExprTime;
    public long seqNumOffset;
    public EventRegistration eventRegistration;
    
    public MulticastTemplateContext(
            IJSpace spaceProxy,
            MulticastCommandEntry commandEntry,
            RemoteEventListener listener,
            MarshalledObject handback,
            boolean fifo,
            long seqNumOffset) {
        
        // The superclass receives the same sequence offset, and commandEntry.filterID is copied
        // into the inherited _filterID.
        super(spaceProxy.getReferentUuid(),listener, fifo, seqNumOffset);
        this.spaceProxy = spaceProxy;
        this.commandEntry = commandEntry;
        this.handback = handback;
        this.seqNumOffset = seqNumOffset;
        this._filterID = commandEntry.filterID;
        
        setLease(commandEntry.getTemplateLease());
        eventQueue = new Vector();
    }
    
    public String getTemplateID() {
        return commandEntry.templateID;
    }
    
    public boolean isValid(String templateID) throws UnknownLeaseException {
        if (templateID.equals(commandEntry.templateID)) {
            // Checked only after an ID match, so an expired context is detected only when an event
            // for its own template arrives.
            if (SystemTime.timeMillis() > absExprTime)
                throw new UnknownLeaseException("TemplateID : "+getTemplateID()+" lease expired." );
            
            return true;
        }
        return false;
    }
    
    public void setLease(long expiration) {
        // Long.MAX_VALUE, Lease.ANY or any negative duration means no expiry. Otherwise expiry is
        // now plus duration, so a duration of 60000 at time 1000 gives 61000; a sum that overflows
        // to a negative value becomes Long.MAX_VALUE.
        if (expiration == Long.MAX_VALUE ||
            expiration == Lease.ANY ||
            expiration < 0)
            absExprTime = Long.MAX_VALUE;
        else {
            absExprTime = SystemTime.timeMillis() + expiration;
            if (absExprTime < 0) 
                absExprTime = Long.MAX_VALUE;	// took care of an overflow.
        }        
    }
    public void cancelLease() {
        absExprTime = 0;
    }
    
    public void addEvent(EntryArrivedRemoteEvent event) {
        // Events numbered below the registration's starting sequence number are dropped. With an
        // offset of 42, for example, event 41 is ignored and event 42 is queued.
        if (event.getSequenceNumber() < seqNumOffset) {
            //skip events older than the registration.
            return;
        }
        
        // Each context queues its own clone carrying its own proxy and handback, because the
        // deserialized event object is shared by every matching context.
        EntryArrivedRemoteEvent clonedEvent = event.cloneEvent(spaceProxy,handback);
        eventQueue.add(clonedEvent);
    }
    
    /**
     * The payload is either one event or an array of events. Anything else fails the cast and the
     * exception propagates out of enqueueEvent.
     */
    public void addEvent(Object eventsArray) {
        if (eventsArray instanceof EntryArrivedRemoteEvent) {
            addEvent((EntryArrivedRemoteEvent)eventsArray);
        }
        else {
            EntryArrivedRemoteEvent[] events = (EntryArrivedRemoteEvent[])eventsArray;
            for (int i = 0; i < events.length ; ++i)
                addEvent(events[i]);
        }
    }
    
    public void notifyEvents() {
        // Drains the queue until empty; a failing listener call is logged and the next event is
        // still delivered.
        while (!eventQueue.isEmpty()) {
            try {
                EntryArrivedRemoteEvent event = (EntryArrivedRemoteEvent)eventQueue.remove(0);
                notify(event);
            } catch (Exception e) {
                System.err.println("Notification failed for "+commandEntry.templateID + 
                        " Exception : " +JSpaceUtilities.getStackTrace(e));
            }
        }
    }
    
    public EventRegistration getEventRegistration() {
        return eventRegistration;
    }
    
    public void setEventRegistration(EventRegistration eventRegistration) {
        this.eventRegistration = eventRegistration;
    }
    
    /**
     * Equality and hash rest only on the command UUID, which getMutlicastCommandEntry generates
     * fresh for each registration.
     */
    public boolean equals(Object obj) {
        if (obj instanceof MulticastTemplateContext) {
            return ( ((MulticastTemplateContext)obj).commandEntry.getCommandUUID().equals(commandEntry.getCommandUUID()));
        }
        
        return false;
    }
    
    public int hashCode() {
        return commandEntry.getCommandUUID().hashCode();
    }
}
