/*
 * Watches the space for multicast command entries and turns them into shared notify registrations
 * made for clients, replying to each command with a confirmation entry. init registers this worker
 * as the listener for command entries through a NotifyDelegatorMultiplexer, and notify() handles
 * them: a registration command creates or reuses a MulticastTemplateInfo, and a lease-expiration
 * command lowers its use count and may cancel it. Two tables, one keyed by template ID and one by
 * registration ID, point to the same template infos. Events matching client templates go to
 * _eventListener, not to notify(); run() takes them, buffers each in its template's queue and
 * passes every template info to the dispatcher. run() loops until close() sets the shutdown flag
 * under _shutdownLock or the thread is interrupted.
 */
package com.torvelio.worker.multicast;

import com.mileren.events.GSEventRegistration;
import com.mileren.events.NotifyInfo;
import com.mileren.events.batching.BatchRemoteEvent;
import com.mileren.events.multicast.MulticastNotifyInfo;
import com.torvelio.core.IJSpace;
import com.torvelio.core.client.EntryArrivedRemoteEvent;
import com.torvelio.core.client.INotifyDelegatorFilter;
import com.torvelio.core.client.NotifyDelegatorMultiplexer;
import com.torvelio.core.client.NotifyModifiers;
import com.torvelio.worker.IPrivilegeWorker;

import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.logging.Level;

import net.jini.core.entry.Entry;
import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.event.UnknownEventException;

/**
 * MulticastNotifyWorker Registers for entries with MulticastCommandEntry and
 * use the NotifyDelegator mechanism.
 */
public class MulticastNotifyWorker implements IPrivilegeWorker, RemoteEventListener {
    /**
     * Lease in milliseconds (60 seconds) for confirmation reply entries written to the space, so a
     * reply nobody takes does not stay there.
     */
    private static final long DEFAULT_CONFIRMATION_COMMAND_LEASE = 60000;
    IJSpace _proxy;
    String _workerName;
    String _args;
    NotifyDelegatorMultiplexer _notifyDelegator;
    MulticastNotifyEventDispatcher _eventDispatcher;
    /**
     * Maps the ID of each registration made in registerTemplate to its template info; bufferEvent
     * routes incoming events through it and run takes a snapshot of all its values.
     */
    Hashtable<Long, MulticastTemplateInfo> _regIdTable;
    /**
     * Maps the template ID carried by command entries to its shared info, so repeated
     * registrations of one template share one space registration.
     */
    Hashtable<String, MulticastTemplateInfo> _templateIDTable;
    /**
     * Read and written only while holding _shutdownLock, in close and shouldShutdown.
     */
    boolean _isShutdown = false;
    Object _shutdownLock = new Object();
    /**
     * Also given as the listener for every client template in registerTemplate, so data events
     * arrive here and never in notify().
     */
    EventQueueListener _eventListener; // Queue contains the incoming events
    // that needs to be processed


    private static java.util.logging.Logger _logger =
            java.util.logging.Logger.getLogger("com.mileren.worker.multicast");



    // ////////////////////////////////////////////////////////////////////
    // IPrivilegeWorker.init method..
    // ////////////////////////////////////////////////////////////////////
    public void init(IJSpace proxy, String workerName, String args)
            throws Exception {
        _proxy = proxy;
        // The space name is appended, e.g. "w" on space "s1" becomes "w-s1"; this form is used
        // only in log messages, while the dispatcher gets the plain workerName.
        _workerName = workerName + "-" + proxy.getName();
        _args = args;
        _regIdTable = new Hashtable<Long, MulticastTemplateInfo>();
        _templateIDTable = new Hashtable<String, MulticastTemplateInfo>();
        _eventListener = new EventQueueListener();

        try {
            _eventDispatcher =
                    new MulticastNotifyEventDispatcher(proxy.getName(),
                            proxy.getContainer().getName(), workerName);
            int notifyMask = 9;

            // The same multiplexer serves this worker's own command registration and every client
            // template registration, and close() closes it first.
            _notifyDelegator = new NotifyDelegatorMultiplexer(_proxy);
            // This worker is its own listener, so command entries matching the template below are
            // delivered to notify().
            NotifyInfo info = new NotifyInfo(this, null, notifyMask);
            info.setFifo(false);
            info.setReplicateTemplate(false);
            info.setNotifyTemplate(true);
            // The template is a registration-type command entry with a lease of Long.MAX_VALUE;
            // the returned registration is not stored.
            _notifyDelegator.notify(new MulticastCommandEntry(MulticastCommandEntry.NOTIFY_REGISTRATION), null, Long.MAX_VALUE, info);
            if (_logger.isLoggable(Level.INFO))
                _logger.info("\n\t" + _workerName + " : Started ");
        } catch (Exception ex) {
            // Initialization failures are logged and then thrown to the caller.
            if (_logger.isLoggable(Level.SEVERE))
                _logger.log(Level.SEVERE, "Failed to initialize MulticastNotifyWorker : " + workerName, ex);
            // Rethrown after logging so the caller learns the worker did not start.
            throw ex;
        }
    }

    // ////////////////////////////////////////////////////////////////////
    // IPrivilegeWorker.close method..
    // ////////////////////////////////////////////////////////////////////
    public void close() {
        synchronized (_shutdownLock) {
            // A repeated call returns at once without touching components that are already closed.
            if (_isShutdown)
                return;
            _isShutdown = true;

            // close the NotifyDelegator
            _notifyDelegator.close();

            // Queued events are flushed while the dispatcher is still open; the dispatcher is
            // closed only after this.
            flushEvents();

            // shutdown the event dispatcher
            _eventDispatcher.close();

            _eventListener.close();
            // Emptying both tables drops every template info; an event that reaches bufferEvent
            // after this finds no info and is discarded.
            _regIdTable.clear();

            _templateIDTable.clear();
        }
        if (_logger.isLoggable(Level.INFO))
            _logger.info(_workerName + " closed successfully.");
    }

    private boolean shouldShutdown() {
        synchronized (_shutdownLock) {
            // This is run's loop condition; Thread.isInterrupted reads the flag without clearing
            // it.
            return _isShutdown || Thread.currentThread().isInterrupted();
        }
    }

    // ////////////////////////////////////////////////////////////////////
    // private void bufferEvents(RemoteEvent event)
    // ////////////////////////////////////////////////////////////////////
    private void bufferEvents(BatchRemoteEvent event) {

        // Splits a batch so each contained event is routed by its own registration ID; each
        // element is cast to EntryArrivedRemoteEvent.
        RemoteEvent[] events = event.getEvents();
        for (RemoteEvent anEvent : events) {
            bufferEvent((EntryArrivedRemoteEvent) anEvent);
        }
    }

    // ////////////////////////////////////////////////////////////////////
    // protected void bufferEvent(EntryArrivedRemoteEvent theEvent)
    // ////////////////////////////////////////////////////////////////////
    /**
     * @param theEvent -
     *            EventArrivedRemoteEvent to buffer
     */
    protected void bufferEvent(EntryArrivedRemoteEvent theEvent) {
        // An event whose registration ID is no longer in _regIdTable, for example after its
        // template was unregistered, is dropped without logging.
        MulticastTemplateInfo tempInfo =
                (MulticastTemplateInfo) _regIdTable.get(theEvent.getID());
        if (tempInfo == null)
            return;

        // enqueue event to apropriate queue
        enqueueEvent(tempInfo, theEvent);
    }

    /**
     * The template info itself ignores an event it already holds, so buffering the same event
     * twice queues it once.
     */
    private void enqueueEvent(MulticastTemplateInfo templateInfo, EntryArrivedRemoteEvent theEvent) {


        // register to indicate that last event didn't dispatched yet
        templateInfo.enqueueEvent(theEvent);

        if (_logger.isLoggable(Level.FINE))
            _logger.fine("BufferEventID - " + theEvent.getID()
                    + " TemplateID : " + templateInfo.getTemplateID());
    }

    // ////////////////////////////////////////////////////////////////////
    // run method..
    // ////////////////////////////////////////////////////////////////////
    public void run() {
        // infinite loop - stopped by close method
        while (!shouldShutdown()) {
            // If this returns null, nothing is buffered or dispatched and the loop only rechecks
            // shutdown.
            EntryArrivedRemoteEvent theEvent = _eventListener.getNextEvent();
            // A batch event is unpacked into its parts; any other event is buffered as is.
            if (theEvent != null) {
                // buffer event
                if (theEvent instanceof com.mileren.events.batching.BatchRemoteEvent)
                    bufferEvents((BatchRemoteEvent) theEvent);
                else

                    bufferEvent(theEvent);

                try {
                    // dispatch buffered events
                    MulticastTemplateInfo[] tempInfo =
                            (MulticastTemplateInfo[]) _regIdTable.values().toArray(new MulticastTemplateInfo[_regIdTable.values().size()]);
                    _eventDispatcher.dispatchEvent(tempInfo);
                } catch (Exception ex) {
                    // Dispatch failures are logged and the loop goes on, so one failed dispatch
                    // does not stop the worker.
                    if (_logger.isLoggable(Level.SEVERE))
                        _logger.log(Level.SEVERE, "Failed to dispatch events.", ex);
                }
            }
        }
    }

    // ////////////////////////////////////////////////////////////////////
    // protected void flushEvents()
    // ////////////////////////////////////////////////////////////////////
    /**
     * flush buffered events
     */
    protected void flushEvents() {
        // Called from close and each time an existing template gains another use in
        // registerTemplateIfNeed.
        _eventListener.flush();
    }

    // ////////////////////////////////////////////////////////////////////
    // notify method..
    // ////////////////////////////////////////////////////////////////////
    public void notify(RemoteEvent theEvent)
            throws UnknownEventException, RemoteException {
        // The cast assumes only command-entry events reach this method, as set up by the
        // registration in init.
        EntryArrivedRemoteEvent nEvent = (EntryArrivedRemoteEvent) theEvent;
        try {

            MulticastCommandEntry commandEntry =
                    (MulticastCommandEntry) nEvent.getEntry();
            // Ignore replicated commands that are marked as not to be replicated.
            if (nEvent.isFromReplication() && commandEntry.getReplicateNotify() != null && !commandEntry.getReplicateNotify())
                return;

            // Lease expiry of a command entry releases one use of its template; any other notify
            // type is handled as a registration request.
            if (NotifyModifiers.isLeaseExpiration(nEvent.getNotifyType()))
                unRegisterTemplateIfNeed(commandEntry);
            else
                registerTemplateIfNeed(commandEntry);
        } catch (Exception e) {
            // Errors are logged and not rethrown, so the sender of the event receives no
            // exception.
            if (_logger.isLoggable(Level.SEVERE))
                _logger.log(Level.SEVERE, "MulticastNotifyWorker catch Exception.", e);
        }
    }

    /**
     * Writes a reply command of the given type with the command's UUID and replyObject under a
     * 60-second lease. If isWaitForClientReply is set it reads the reply back up to 10 times, 300
     * ms apart (about 3 seconds at most), returning once the reply can no longer be read and
     * returning anyway after the tenth try.
     */
    private void sendConfirmationReply(Integer confirType,
                                       MulticastCommandEntry commandEntry, Object replyObject,
                                       boolean isWaitForClientReply) throws Exception {

        MulticastCommandEntry replyCommand =
                MulticastCommandEntry.createCommand(confirType,
                        commandEntry.getCommandUUID());
        replyCommand.setReplyObject(replyObject);
        _proxy.write(replyCommand, null, DEFAULT_CONFIRMATION_COMMAND_LEASE);
        if (isWaitForClientReply)
        //Wait for the registering client to take the reply in a busy wait.
        //once the reply can no longer be read, the client has taken it.

        {
            int retryCounter = 10;
            while (retryCounter > 0) {
                // A zero timeout makes read return at once; null means the client has already
                // taken the reply.
                Entry clientReplObj = _proxy.read(replyCommand, null, 0);
                if (clientReplObj == null)
                    return;
                Thread.sleep(300);
                retryCounter--;
            }
        }
    }

    /**
     * Handles a lease-expiration command: under the info's lock it lowers the use count and, once
     * the count reaches zero or less, removes the info from both tables and cancels the space
     * registration's lease; otherwise it only releases this command's filter. A lease confirmation
     * is written in every case, even for an unknown template ID.
     */
    private void unRegisterTemplateIfNeed(MulticastCommandEntry commandEntry) throws Exception {
        String notifyTemplateID = commandEntry.getTemplateID();
        MulticastTemplateInfo tmpInfo =
                _templateIDTable.get(notifyTemplateID);
        if (tmpInfo != null)
            synchronized (tmpInfo) {
                tmpInfo.cancelTemplate();
                if (tmpInfo.isTemplateExpired()) {
                    EventRegistration eventRegist =
                            tmpInfo.getEventRegistration();

                    // After these removals bufferEvent drops events for this registration, and the
                    // next registration of the same template ID builds a new info.
                    _templateIDTable.remove(notifyTemplateID);
                    _regIdTable.remove(eventRegist.getID());
                    try {
                        eventRegist.getLease().cancel();
                        if (_logger.isLoggable(Level.FINE))
                            _logger.fine("NotifyTemplateID : "
                                    + tmpInfo.getTemplateID()
                                    + " unregistered successfully.");
                    } catch (Exception ex) {
                        // Cancel failures are only logged at FINE; the info is already gone from
                        // both tables.
                        if (_logger.isLoggable(Level.FINE))
                            _logger.log(Level.FINE,
                                    "Failed to cancel NotifyTemplateID : "
                                            + tmpInfo.getTemplateID(), ex);
                    }
                } else {
                    // The template is still in use, so only the filter named by the command is
                    // released; a null filter ID releases one unfiltered use instead.
                    tmpInfo.removeFilterIfNeed(commandEntry.filterID);
                }
            }


        // Built only to carry the expired command's uuid into sendConfirmationReply, which creates
        // the entry actually written.
        MulticastCommandEntry leaseConfirCommand =
                MulticastCommandEntry.createCommand(MulticastCommandEntry.NOTIFY_LEASE_CONFIRMATION, commandEntry.uuid);
        /*Don't await until the space will take the leaseConfirmReply object.
         *The Lease shall last for no more than 60 Seconds (DEFAULT_CONFIRMATION_COMMAND_LEASE)*/
        sendConfirmationReply(MulticastCommandEntry.NOTIFY_LEASE_CONFIRMATION, leaseConfirCommand, null,
                false);
    }

    /**
     * Makes the space registration for a template on its first request, with _eventListener as
     * listener and the client's handback, notify type, template UID, batching and notify-template
     * settings copied from the command's NotifyInfo. Returns the GSEventRegistration, or the
     * caught exception on failure; either becomes the reply object sent to the client.
     */
    private Object registerTemplate(MulticastTemplateInfo templateInfo) throws RemoteException {
        //Start to register a template for notification
        MulticastCommandEntry commandEntry =
                templateInfo.getCommandEntry();
        Entry notifyTemplate = commandEntry.getNotifyTemplate();
        NotifyInfo info = commandEntry.getInfo();

        Object notifyRegistObj;
        try {
            // Hashtable methods lock the table itself, so holding its monitor makes bufferEvent's
            // lookup wait until the new registration ID is stored, and an event arriving right
            // after registration still finds its template.
            synchronized (_regIdTable) {
                MulticastNotifyInfo mInfo = new MulticastNotifyInfo(_eventListener,
                        info.getHandback(), info.getNotifyType(), templateInfo);
                mInfo.setTemplateUID(info.getTemplateUID());
                if (info.isBatching())
                    mInfo.setBatchParams(info.getBatchSize(), info.getBatchTime());
                mInfo.setReplicateTemplate(false);
                mInfo.setNotifyTemplate(info.getNotifyTemplate());
                GSEventRegistration eventReg = _notifyDelegator.notify(notifyTemplate,
                        null, Long.MAX_VALUE, mInfo);
                notifyRegistObj = eventReg;
                templateInfo.setEventRegistration(eventReg);
                _regIdTable.put(eventReg.getID(), templateInfo);
            }
            if (_logger.isLoggable(Level.FINE))
                _logger.fine("NotifyTemplateID : "
                        + templateInfo.getTemplateID()
                        + " registered successfully.");
        } catch (Exception ex) {
            // Returning the exception instead of throwing it lets the caller send it back as the
            // confirmation, and the non-null result ends the caller's loop.
            notifyRegistObj = ex;
        }
        return notifyRegistObj;
    }


    /**
     * Handles a registration command: finds or creates the shared info for the command's template
     * ID, adds the command's filter, then either registers the template for the first time or
     * raises the use count and reuses the existing registration, and finally sends the
     * confirmation. An info already marked expired by a concurrent unregister is skipped, and the
     * loop looks the template ID up again.
     */
    public void registerTemplateIfNeed(MulticastCommandEntry commandEntry) throws Exception {

        String notifyTemplateID = commandEntry.getTemplateID();
        String notifyFilterID = commandEntry.getFilterID();
        INotifyDelegatorFilter notifyFilter = commandEntry.getNotifyFilter();
        Object replyConfObj = null;
        // One pass with a live info always sets a non-null reply, since registerTemplate returns a
        // registration or an exception and newEventRegistration returns a new object.
        while (replyConfObj == null) {
            MulticastTemplateInfo tmpInfo =
                    (MulticastTemplateInfo) _templateIDTable.get(notifyTemplateID);
            if (tmpInfo == null) {
                // Looked up again under the lock so two threads registering the same new ID create
                // only one info; the new info starts with a use count of 1 from its constructor.
                synchronized (_templateIDTable) {
                    tmpInfo =
                            (MulticastTemplateInfo) _templateIDTable.get(notifyTemplateID);
                    if (tmpInfo == null) {
                        tmpInfo = new MulticastTemplateInfo(commandEntry);
                        _templateIDTable.put(notifyTemplateID, tmpInfo);
                    }
                }
            }
            synchronized (tmpInfo) {
                if (tmpInfo.isTemplateExpired()) {
                    continue;
                }
                tmpInfo.addFilterIfNeed(_proxy, notifyFilterID, notifyFilter);

                // A new info has no registration yet; this check, not the use count, decides
                // whether a real space registration is made.
                boolean isFirstRegistration = (tmpInfo.getEventRegistration() == null);
                if (isFirstRegistration)
                    replyConfObj = registerTemplate(tmpInfo);
                else {
                    // Later requests share the existing registration: the count goes up, the
                    // listener queue is flushed and the client receives a copy of the registration
                    // with the template holder's current sequence number.
                    tmpInfo.registerNewTemplate();
                    flushEvents();
                    replyConfObj = tmpInfo.newEventRegistration();
                }
                // Only the shared-registration case waits for the client to take the reply; after
                // a first registration this returns right after the write.
                sendConfirmationReply(MulticastCommandEntry.NOTIFY_REGISTRATION_CONFIRMATION, commandEntry,
                        replyConfObj, !isFirstRegistration);
            }
        }
    }
}
