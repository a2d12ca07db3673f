/*
 * Holds the state shared by all uses of one template ID: the first command entry, a count of
 * active uses, the filters those uses attached, and a queue of events waiting for dispatch.
 * registerNewTemplate and cancelTemplate raise and lower the count, and isTemplateExpired reports
 * zero or less. addFilterIfNeed and removeFilterIfNeed keep a use count per filter ID, or a count
 * of unfiltered uses. Events come in through enqueueEvent and are read and cleared through
 * getEventDispatchQueue and clearDispatchInfo.
 */
package com.torvelio.worker.multicast;

import com.mileren.events.GSEventRegistration;
import com.mileren.events.multicast.MulticastNotifyTemplateHolder;
import com.torvelio.core.client.EntryArrivedRemoteEvent;
import com.torvelio.core.client.INotifyDelegatorFilter;
import com.torvelio.core.client.RemoteEventAccessor;

import edu.emory.mathcs.backport.java.util.concurrent.ConcurrentLinkedQueue;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;

import net.jini.core.event.EventRegistration;

/**
 * MulticastTemplateInfo is a container for template information
 */
public class MulticastTemplateInfo {
    private static java.util.logging.Logger _logger =
            java.util.logging.Logger.getLogger("com.mileren.worker.multicast");

    protected MulticastCommandEntry _commandEntry;
    protected String _templateID;
    /**
     * Held weakly, so the holder can be garbage collected, after which getTemplateHolder returns
     * null.
     */
    private java.lang.ref.WeakReference<MulticastNotifyTemplateHolder> _templateHolder;

    /**
     * One filter shared by every use with the same filter ID; numOfFilters counts those uses and
     * starts at 1 through the constructor's registerFilter call.
     */
    public static class TemplateFilterEntry {
        int numOfFilters;
        private String filterID;
        private INotifyDelegatorFilter notifyFilter;

        TemplateFilterEntry(String filterID, INotifyDelegatorFilter notifyFilter) {
            super();
            this.filterID = filterID;
            this.notifyFilter = notifyFilter;
            registerFilter();
        }

        public String getFilterID() {
            return filterID;
        }

        public INotifyDelegatorFilter getNotifyFilter() {
            return notifyFilter;
        }

        private void registerFilter() {
            numOfFilters++;
        }

        private void cancelFilter() {
            numOfFilters--;
        }

        private int getNumberOfFilters() {
            return numOfFilters;
        }
    }

    /**
     * A concurrent queue, so iterating it in addFilterIfNeed and removeFilterIfNeed does not fail
     * when another thread adds an entry.
     */
    protected Collection<TemplateFilterEntry> _templateFilters =
            new ConcurrentLinkedQueue();
    /**
     * Insertion-ordered set: events keep arrival order and a duplicate is stored once; changed in
     * enqueueEvent under this object's monitor.
     */
    private LinkedHashSet<EntryArrivedRemoteEvent> _eventDispatchQueue =
            new LinkedHashSet<EntryArrivedRemoteEvent>();

    protected GSEventRegistration _eventRegistration;
    /**
     * Uses registered without a filter; isSimpleTemplate is true while this is non-zero.
     */
    protected int _simpleTemplateNum;
    /**
     * Active uses, starting at 1 from the constructor; e.g. two registrations give 2, and two
     * lease expiries bring it to 0, where isTemplateExpired turns true.
     */
    protected int _numOfTemplates;

    MulticastTemplateInfo(MulticastCommandEntry commandEntry) {
        this._commandEntry = commandEntry;
        this._templateID = commandEntry.getTemplateID();
        // The command that creates the info counts as its first use.
        registerNewTemplate();
    }

    protected synchronized void registerNewTemplate() {
        _numOfTemplates++;
    }

    protected synchronized void cancelTemplate() {
        _numOfTemplates--;
    }

    public synchronized boolean isTemplateExpired() {
        return _numOfTemplates <= 0;
    }

    public MulticastCommandEntry getCommandEntry() {
        return _commandEntry;
    }

    public void setCommandEntry(MulticastCommandEntry commandEntry) {
        _commandEntry = commandEntry;
    }

    protected void setEventRegistration(GSEventRegistration eventRegistration) {
        this._eventRegistration = eventRegistration;
    }

    protected EventRegistration getEventRegistration() {
        return _eventRegistration;
    }

    /**
     * Copies the shared registration's ID, source, lease, template ID and space UID, but takes the
     * sequence number from the template holder; needs setEventRegistration to have been called and
     * a holder that is still reachable.
     */
    public GSEventRegistration newEventRegistration() {
        return new GSEventRegistration(_eventRegistration.getID(),
                _eventRegistration.getSource(),
                _eventRegistration.getLease(),
                getTemplateHolder().getSequenceNumber(),
                _eventRegistration.getTemplateID(),
                _eventRegistration.getSpaceUID());
    }

    protected void addFilterIfNeed(com.torvelio.core.IJSpace space, String filterId,
                                   com.torvelio.core.client.INotifyDelegatorFilter notifyFilter) {
        // A use missing either the filter ID or the filter object counts as unfiltered and
        // attaches no filter.
        if (filterId == null || notifyFilter == null) {
            _simpleTemplateNum++;
            return;
        }

        if (!_templateFilters.isEmpty()) {
            Iterator<TemplateFilterEntry> entries = _templateFilters.iterator();
            while (entries.hasNext()) {
                TemplateFilterEntry filterEntry = entries.next();
                // An existing entry with this ID just gains a use; the filter object passed in is
                // neither initialized nor stored.
                if (filterEntry.filterID.equals(filterId)) {
                    filterEntry.registerFilter();
                    return;
                }
            }
        }
        try {
            // Only the first filter object for an ID is initialized, with the space and the first
            // command's template; an init failure is logged at FINE and the filter is still added.
            notifyFilter.init(space, _commandEntry.notifyTemplate);
        } catch (Throwable e) {
            _logger.log(java.util.logging.Level.FINE,
                    "initializing use filter caused an exception", e);
        }
        _templateFilters.add(new TemplateFilterEntry(filterId, notifyFilter));
    }

    protected void removeFilterIfNeed(String filterId) {
        // A null filter ID releases one unfiltered use.
        if (filterId == null) {
            _simpleTemplateNum--;
            return;
        }

        Iterator<TemplateFilterEntry> entries = _templateFilters.iterator();
        while (entries.hasNext()) {
            TemplateFilterEntry filterEntry = entries.next();
            if (filterEntry.filterID.equals(filterId)) {
                filterEntry.cancelFilter();
                // The entry is removed when its last use is released; an ID not in the collection
                // changes nothing.
                if (filterEntry.getNumberOfFilters() <= 0)
                    entries.remove();
                return;
            }
        }
    }

    public Collection<TemplateFilterEntry> getTemplateFilters() {
        return _templateFilters;
    }

    public String getTemplateID() {
        return _templateID;
    }

    /**
     * enqueue an event into the event queue, also initalize it acceptable filters array if needed
     */
    protected synchronized void enqueueEvent(EntryArrivedRemoteEvent theEvent) {
        // Each event is added once; if filters exist, its acceptable-filter list is first
        // initialized with the current filter count, e.g. 3 for three filters.
        if (!_eventDispatchQueue.contains(theEvent)) {
            if (_templateFilters != null && _templateFilters.size() > 0)
                RemoteEventAccessor.initAcceptableFilterList(theEvent, _templateFilters.size());
            _eventDispatchQueue.add(theEvent);
        }
    }

    protected int getEventQueueSize() {
        return _eventDispatchQueue.size();
    }

    protected void clearDispatchInfo() {
        this._eventDispatchQueue.clear();
    }

    /**
     * Returns the live set itself, which enqueueEvent changes under this object's monitor.
     */
    public LinkedHashSet getEventDispatchQueue() {
        return _eventDispatchQueue;
    }

    public boolean isSimpleTemplate() {
        return _simpleTemplateNum != 0;
    }

    public void setTemplateHolder(MulticastNotifyTemplateHolder templateHolder) {
        this._templateHolder = new java.lang.ref.WeakReference<MulticastNotifyTemplateHolder>(templateHolder);
    }

    private MulticastNotifyTemplateHolder getTemplateHolder() {
        // Null when no holder was ever set or the holder has been collected.
        if (_templateHolder != null)
            return _templateHolder.get();
        return null;
    }
}
