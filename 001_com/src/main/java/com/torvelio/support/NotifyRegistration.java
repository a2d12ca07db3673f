/*
 * Holds the state of one multicast notify command. Callers acquire and release it, and the
 * constructor counts as the first use. Template filters are kept as reference-counted pairs, so
 * repeated adds of one template id share a single initialised filter. Each distinct arrived event
 * is recorded once, stamped with the template id and the next sequence number. setRegistration
 * must run before createRegistration, and addFilter relies on the space and the command already
 * being set.
 */
package com.torvelio.support;

import com.torvelio.core.IJSpace;
import com.torvelio.core.client.EntryArrivedRemoteEvent;
import com.torvelio.core.client.INotifyDelegatorFilter;
import com.torvelio.core.client.RemoteEventAccessor;
import com.torvelio.worker.multicast.MulticastCommandEntry;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Vector;

import net.jini.core.event.EventRegistration;

public class NotifyRegistration {

    /**
     * Pairs a template id with its filter and counts the addFilter calls that share it; the
     * constructor starts the count at one.
     */
    public static class TemplateFilterEntry {
        public String template;
        public INotifyDelegatorFilter filter;
        public int refCount;

        public TemplateFilterEntry(String template, INotifyDelegatorFilter filter) {
            this.template = template;
            this.filter = filter;
            incrementRef();
        }

        private void incrementRef() {
            refCount++;
        }

        private void decrementRef() {
            refCount--;
        }

        private int getRefCount() {
            return refCount;
        }

        public static void incrementRef(TemplateFilterEntry entry) {
            entry.incrementRef();
        }

        public static void decrementRef(TemplateFilterEntry entry) {
            entry.decrementRef();
        }

        public static int getRefCount(TemplateFilterEntry entry) {
            return entry.getRefCount();
        }
    }

    public MulticastCommandEntry command;
    /**
     * Next sequence number; recordArrivedEvent hands out the current value and then increments it,
     * and createRegistration reports the current value.
     */
    public long sequence;

    /**
     * Insertion-ordered, so getEvents returns events in arrival order, and an event equal to one
     * already held is not added again.
     */
    private LinkedHashSet events = new LinkedHashSet();
    public String templateId;
    public EventRegistration registration;
    /**
     * Counts addFilter calls with a null template id or filter, minus removeFilter calls with a
     * null template id; hasNullFilters tests it against zero.
     */
    public int nullFilterCount;
    public IJSpace space;
    public List filters;
    public int useCount;

    public NotifyRegistration(IJSpace space, MulticastCommandEntry command) {
        this.space = space;
        this.command = command;
        this.templateId = command.getTemplateID();

        // The creator holds the first use; isIdle turns true once release calls have balanced it
        // and every later acquire.
        acquire();
    }

    public synchronized void acquire() {
        useCount++;
    }

    public synchronized void release() {
        useCount--;
    }

    public synchronized int getUseCount() {
        return useCount;
    }

    public synchronized boolean isIdle() {
        return useCount <= 0;
    }

    public MulticastCommandEntry getCommand() {
        return command;
    }

    public void setCommand(MulticastCommandEntry command) {
        this.command = command;
    }


    public void setRegistration(EventRegistration registration) {
        this.registration = registration;
    }

    public EventRegistration getRegistration() {
        return registration;
    }

    /**
     * Needs registration set beforehand; the result keeps only its ID and the current sequence,
     * with null source and lease.
     */
    public synchronized EventRegistration createRegistration() {
        return new EventRegistration(registration.getID(),
                null, null,
                sequence);
    }

    public void addFilter(String templateId, INotifyDelegatorFilter filter) {
        // Null arguments are only counted and are never stored in the list.
        if ((templateId == null) || (filter == null)) {
            nullFilterCount++;
            return;
        }

        if (filters == null)
            filters = new Vector(1);

        // A template id already present only gains a reference; the new filter object is dropped
        // without being initialised.
        if (!filters.isEmpty()) {
            for (Iterator iterator = filters.iterator(); iterator.hasNext(); ) {
                TemplateFilterEntry entry = (TemplateFilterEntry) iterator.next();
                if (entry.template.equals(templateId)) {
                    TemplateFilterEntry.incrementRef(entry);
                    return;
                }
            }
        }

        // Only the first filter for a template id is initialised, against this registration's
        // space and the command's notify template.
        filter.init(space,
                command.notifyTemplate);
        filters.add(new TemplateFilterEntry(templateId, filter));
    }


    public void removeFilter(String templateId) {
        // Mirrors the null counting in addFilter.
        if (templateId == null) {
            nullFilterCount--;
            return;
        }

        if (filters == null)
            return;

        for (int i = 0; i < filters.size(); i++) {
            TemplateFilterEntry entry = (TemplateFilterEntry) filters.get(i);
            if (entry.template.equals(templateId)) {
                TemplateFilterEntry.decrementRef(entry);
                // The pair leaves the list only when its count reaches zero, and the return after
                // the first match means at most one pair changes per call.
                if (TemplateFilterEntry.getRefCount(entry) <= 0)
                    filters.remove(i);
                return;
            }
        }
    }

    public IJSpace getSpace() {
        return space;
    }

    public void setSpace(IJSpace space) {
        this.space = space;
    }

    public String getTemplateId() {
        return templateId;
    }

    /**
     * Synchronized with the sequence counter, so each new event gets a distinct number; when
     * filters exist, the event's acceptable-filter list is sized to their count. Example: with
     * sequence at 7, the first new event gets 7 and the next one gets 8.
     */
    public synchronized void recordArrivedEvent(String id, EntryArrivedRemoteEvent event) {
        if (!events.contains(event)) {
            if (filters != null && filters.size() > 0)
                RemoteEventAccessor.initAcceptableFilterList(event,
                        filters.size());

            RemoteEventAccessor.setMulticastTemplateID(event,
                    templateId);
            RemoteEventAccessor.setRemoteEventSequence(event,
                    sequence++);
            events.add(event);
        }
    }

    public int getEventCount() {
        return events.size();
    }

    public void clearEvents() {
        events.clear();
    }

    public LinkedHashSet getEvents() {
        return events;
    }

    public boolean hasNullFilters() {
        return nullFilterCount != 0;
    }

}
