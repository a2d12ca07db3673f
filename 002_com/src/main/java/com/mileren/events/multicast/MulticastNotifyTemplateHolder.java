/*
 * Holds a notify template registered for multicast delivery and decides which arriving events may
 * reach its listener. The constructor passes the usual template settings to the parent and links
 * the multicast info back to this holder, so each can reach the other. passFilters runs every
 * filter in that info against the event. Each filter that accepts the event has its ID recorded on
 * the event through RemoteEventAccessor. The event passes if at least one filter accepted it, or
 * if any filter ran while the template is marked simple.
 */
package com.mileren.events.multicast;

import com.mileren.events.NotifyInfo;
import com.torvelio.core.EntryPacket;
import com.torvelio.core.NotifyTemplateHolder;
import com.torvelio.core.XtnEntry;
import com.torvelio.core.client.EntryArrivedRemoteEvent;
import com.torvelio.core.client.IJSpaceProxyListener;
import com.torvelio.core.client.RemoteEventAccessor;
import com.torvelio.worker.multicast.MulticastTemplateInfo;

import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MulticastNotifyTemplateHolder extends NotifyTemplateHolder {
    private static Logger _logger = Logger.getLogger("com.mileren.core.notify");

    private MulticastTemplateInfo _multicastInfo=null;

    public MulticastNotifyTemplateHolder() {
        super();
    }

    public MulticastNotifyTemplateHolder(EntryPacket template
            , String uidFromTransaction
            , int templateUID
            , long expirationTime
            , boolean isTransientEntry
            , XtnEntry owner
            , long creationTime
            , int templateOperation
            , boolean isNotifyOriginator
            , long eventId
            , IJSpaceProxyListener proxyListener
            , int proxyRegId
            , boolean notifyOnOriginalEntriesOnly
            , int OperationModifiers
            , NotifyInfo notifyInfo
            , MulticastTemplateInfo multicastInfo) {
        super(template,
                uidFromTransaction,
                templateUID,
                expirationTime,
                isTransientEntry,
                owner,
                creationTime,
                templateOperation,
                isNotifyOriginator,
                eventId,
                proxyListener,
                proxyRegId,
                notifyOnOriginalEntriesOnly,
                OperationModifiers,
                notifyInfo);
        _multicastInfo=multicastInfo;
        // multicastInfo must be non-null here; the back link lets the info reach the holder that
        // owns it.
        multicastInfo.setTemplateHolder(this);
    }

    @Override
    public boolean isMulticast() {
        // Always true, which marks this holder apart from a plain NotifyTemplateHolder.
        return true;
    }

    public MulticastTemplateInfo getMulticastInfo() {
        return _multicastInfo;
    }

    /*
	 * multicast extension to NotifyTemplateHolder.passFilters()
	 */
    @Override
    public boolean passFilters(EntryArrivedRemoteEvent eEvent) {
        Collection<MulticastTemplateInfo.TemplateFilterEntry> filters=_multicastInfo.getTemplateFilters();
        // With no filters there is nothing to reject, so every event passes.
        if (filters==null || filters.isEmpty()) return true;

        // Stays false only if every filter rejected the event or threw; one acceptance is enough
        // to pass.
        boolean pass=false;
        for (MulticastTemplateInfo.TemplateFilterEntry entry : filters) {
            try {
                // All filters run even after one accepts, so every accepting filter ID is added to
                // the event, not just the first.
                if (entry.getNotifyFilter().process(eEvent)) {
                    RemoteEventAccessor.addAcceptableFilterID(eEvent, entry.getFilterID());
                    pass=true;
                }
                else if (_multicastInfo.isSimpleTemplate()) {
                    /** for a simple template, send the notification even if the filter returned false */
                    pass=true;
                }

            }catch (Exception ex) {
                // A throwing filter is logged and counts as neither accepting nor rejecting, and
                // the loop moves on to the next filter.
                if (_logger.isLoggable(Level.SEVERE))
                    _logger.log(Level.SEVERE, "Notify Filter catch exception.", ex);
            }
        }
        return pass;
    }
}
