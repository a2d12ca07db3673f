/*
 * Registers notify templates with a space by writing a command entry that a space-side worker
 * picks up, and receives the matching events over a multicast group instead of through remote
 * callbacks. getInstance keeps one delegator per space proxy. Its constructor starts two daemon
 * threads: the receiver thread reads and decodes multicast packets and queues events into each
 * matching MulticastTemplateContext, and the delegator thread drains those queues into the
 * listeners, sleeping until signalled. notify writes the command, waits up to
 * DEFAULT_REPLY_TIMEOUT for a confirmation entry, then builds an EventRegistration around a
 * MulticastLeaseProxy and hands the context to the receiver. close stops both loops and cancels
 * every registered lease.
 */
package com.torvelio.core.client;

import com.torvelio.core.IJSpace;
import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.admin.SpaceConfig;
import com.torvelio.core.cluster.JSpaceClusteredProxy;
import com.torvelio.support.SerialUtils;
import com.torvelio.kernel.ManagedRunnable;
import com.torvelio.kernel.log.JProperties;
import com.torvelio.support.MulticastEndpoint;
import com.torvelio.worker.multicast.MulticastCommandEntry;
import com.torvelio.worker.multicast.MulticastConfig;

import edu.emory.mathcs.backport.java.util.concurrent.ConcurrentLinkedQueue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.rmi.MarshalledObject;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Iterator;

import net.jini.core.entry.Entry;
import net.jini.core.entry.UnusableEntryException;
import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.lease.Lease;
import net.jini.core.lease.UnknownLeaseException;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;
import net.jini.id.UuidFactory;

/**
 * MulticastNotifyDelegator is responsible to register multicast notifications 
 * in the space. Each MulticastNotifyDelegator should be related to a single space
 * and have matching between the space name and the instance.
 * This instance will register notification in the space through MulticastNotifyWorker
 */
public class MulticastNotifyDelegator implements Runnable {
    /**
     * Proxy used for every write and take. For a clustered proxy it is the container's
     * non-clustered space; for DCacheSpaceImpl it is that object's remote space.
     */
    public IJSpace _spaceProxy;
    public MulticastEventReceiver _multicastReceiver;
    public Thread _delegatorThread;
    
    /**
     * Milliseconds that registerTemplate waits for the registration confirmation entry.
     */
    public static final long DEFAULT_REPLY_TIMEOUT = 10000;
    
    /**
     * Maps the caller's own space proxy, not the unwrapped _spaceProxy, to its delegator; close
     * removes the entry by value.
     */
    private static Hashtable delegators = new Hashtable();
    
    private MulticastNotifyDelegator(IJSpace spaceProxy) 
        throws RemoteException, IOException {
        
        // Replaces wrapper proxies with the underlying space so commands and confirmations go to
        // one space; any failure to get it from the container becomes a RemoteException.
        if (spaceProxy instanceof JSpaceClusteredProxy) {
            IJSpaceContainer container = spaceProxy.getContainer();
            try {
                _spaceProxy = container.getSpace(spaceProxy.getName(),spaceProxy.isEmbedded());
            } catch (Exception e) {
                throw new RemoteException(
                        "Failed to retrieve non clustered space proxy from container.",e);
            }
        }
        else if (spaceProxy instanceof DCacheSpaceImpl )
            _spaceProxy = ((DCacheSpaceImpl)spaceProxy).getRemoteSpace();
        else
            _spaceProxy = spaceProxy;
        
        // Reads the settings from the admin of the proxy that was passed in, not the unwrapped
        // one. Group, port and interface each fall back to a fixed default when the property is
        // absent.
        SpaceConfig config = ((IRemoteJSpaceAdmin)spaceProxy.getAdmin()).getConfig();
        
        String id = config.getProperty(JProperties.SPACE_CONFIG_PREFIX + "workers.MulticastNotifyWorker.multicast-group", "224.0.0.1");
        String port = config.getProperty(JProperties.SPACE_CONFIG_PREFIX + "workers.MulticastNotifyWorker.multicast-port", "34721");
        // joins the group on the interface the worker sends on (the worker's default is localhost)
        String discoveryInterface = config.getProperty(JProperties.SPACE_CONFIG_PREFIX + "workers.MulticastNotifyWorker.discovery-interface", "localhost");
        
        MulticastConfig mConfig = new MulticastConfig(id, port, 0, discoveryInterface);
        
        // The receiver thread starts before the delegator thread, whose run goes straight into the
        // receiver's delivery loop.
        _multicastReceiver = new MulticastEventReceiver(spaceProxy.getName(),mConfig);
        _multicastReceiver.start();
        
        //Start delegator thread
        _delegatorThread = new Thread(this);
        // Daemon, so this thread does not keep the JVM alive; otherwise only close ends its loop.
        _delegatorThread.setDaemon(true);
        _delegatorThread.setName("MulticastNotifyDelegator-"+spaceProxy.getName());
        _delegatorThread.start();
    }
    

    /**
     *  singleton (per space).
     */
    public static MulticastNotifyDelegator getInstance(IJSpace space) throws RemoteException{
        if (space == null)
            throw new RuntimeException("MulticastNotifyDelegator.getInstance(): null space proxy.");
        
        // The unlocked lookup returns an existing delegator without taking the lock. The repeated
        // lookup inside the synchronized block stops two threads from both building one, which
        // would start duplicate threads and endpoints.
        MulticastNotifyDelegator delegator = (MulticastNotifyDelegator) delegators.get(space);
        if (delegator == null) {
            synchronized (delegators) {
                delegator = (MulticastNotifyDelegator) delegators.get(space);
                if (delegator == null) {
                    try {
                        // Any constructor failure is wrapped in RemoteException and nothing is
                        // stored, so a later call tries again.
                        delegator = new MulticastNotifyDelegator(space);
                    } catch (Exception e) {
                        throw new RemoteException("Failed to initialize MulticastNotifyDelegator for " 
                                + space.getName() + " : " + e.getMessage(), e );
                    } 
                    
                    delegators.put(space, delegator);
                }
            }
        }
        
        return delegator;
    }
    
    /**
     * Body of the delegator thread: it runs the receiver's delivery loop until the receiver is
     * shut down.
     */
    public void run() {
        _multicastReceiver.receiveAndNotify();
    }
    
    /**
     * Generate notification entry.
     * 
     * @param template     notify template
     * @param leaseDuration notification duration
     * @param fifo         enable fifo notifications, this property will take effect only when the space supports fifo mechanism.
     * @param notifyMask   action modifiers (TAKE,WRITE or UPDATE or ALL).
     * @throws IOException
     */
    public MulticastCommandEntry getMutlicastCommandEntry(Entry template,
            long leaseDuration,
            boolean fifo,
            int     notifyMask,
            INotifyDelegatorFilter filter) throws IOException {
        
        // The template ID is the hash of the serialized entry as it stands after the template,
        // mask, fifo and space UUID are set. It is taken before the filter, lease and command UUID
        // are added. The receiver matches incoming events to contexts by this ID.
        MulticastCommandEntry commandEntry = 
            new MulticastCommandEntry(MulticastCommandEntry.NOTIFY_REGISTRATION);
        
        commandEntry.setNotifyTemplate(template);
        commandEntry.setNotifyMask(notifyMask);
        commandEntry.setFifoTemplate(fifo);
        commandEntry.setSpaceUuid(_spaceProxy.getReferentUuid());
       
        commandEntry.setTemplateID(String.valueOf(new MarshalledObject(commandEntry).hashCode()));
        
        if (filter != null) {
            // The filter ID is likewise the hash of the serialized filter; the context later
            // copies it into its inherited _filterID.
            commandEntry.setFilterID(String.valueOf(new MarshalledObject(filter).hashCode()));
            commandEntry.setNotifyFilter(filter);
        }
        
        commandEntry.setTemplateLease(leaseDuration);
        
        // A fresh UUID for each registration. The confirmation reply is taken by it, and
        // MulticastTemplateContext equality and hash are based on it.
        commandEntry.setCommandUUID(UuidFactory.generate().toString());
        
        commandEntry.setNOWriteLeaseMode(false);
        
        return commandEntry;
    }
    
    /**
     * Registers notification in the space.
     * 
     * @param template       lookup template (if NULL, any entry will match).
     * @param txn			transaction object
     * @param listener		listener for event
     * @param leaseDuration  notification registration duration
     * @param handback		object that will be returned to the listener when event is happened
     * @param fifo 			enable fifo notifications, this property will take effect only when the space supports fifo mechanism.
     * @param notifyMask     notification action modifiers (TAKE,WRITE or UPDATE or ALL).
     * @return EventRegistration
     * 
     * @throws RemoteException
     * @throws TransactionException 
     */
    public EventRegistration notify(Entry template,
            Transaction txn,
            RemoteEventListener listener,
            long leaseDuration,
            MarshalledObject handback,
            boolean fifo,
            int notifyMask) 
        throws TransactionException, RemoteException {
        
        return notify(template, txn, listener, leaseDuration, handback, fifo, notifyMask, null);
    }
    
    /**
     * Registers notification in the space.
     * 
     * @param template       lookup template (if NULL, any entry will match).
     * @param txn			transaction object
     * @param listener		listener for event
     * @param leaseDuration  notification registration duration
     * @param handback		object that will be returned to the listener when event is happened
     * @param fifo 			enable fifo notifications, this property will take effect only when the space supports fifo mechanism.
     * @param notifyMask     notification action modifiers (TAKE,WRITE or UPDATE or ALL).
     * @param filter         filter to be used during EventListener initialization
     * @return EventRegistration
     * 
     * @throws RemoteException
     * @throws TransactionException 
     */
    public EventRegistration notify(Entry template,
            Transaction txn,
            RemoteEventListener listener,
            long leaseDuration,
            MarshalledObject handback,
            boolean fifo,
            int notifyMask,
            INotifyDelegatorFilter filter) 
        throws TransactionException, RemoteException {
        
        // Transactions are rejected before anything is written to the space.
        if (txn != null)
            throw new UnsupportedOperationException("MulticastNotifyDelegator doesn't support transactions.");
        
        EventRegistration eventRegistration;
        try {
            eventRegistration = registerTemplate(template, listener, leaseDuration, handback, fifo, notifyMask, filter);
        } catch (IOException e) {
            // RemoteException is a subclass of IOException, so it is rethrown unchanged rather
            // than re-wrapped as a serialization failure.
            if (e instanceof RemoteException)
                throw (RemoteException)e;
            
            throw new RemoteException("Failed to serialize "+template.getClass()+
                    " notify template : "+e.getMessage(),e);
        } catch (UnusableEntryException e) {
            throw new RemoteException("Failed to get confirmation reply from server : "+
                    e.getMessage(),e);
        } catch (InterruptedException e) {
            throw new RemoteException("Notify operation was Interrupted : "+
                    e.getMessage(),e);
        }
        
        
        return eventRegistration;
    }
    
    private EventRegistration registerTemplate(Entry template, 
            RemoteEventListener listener,
            long leaseDuration,
            MarshalledObject handback,
            boolean fifo,
            int notifyMask,
            INotifyDelegatorFilter filter) 
        throws IOException, RemoteException, UnusableEntryException, TransactionException, InterruptedException {
        
        // Used only in error messages; a null template is reported as "<null>".
        String className = (template != null) ? template.getClass().getName() : "<null>";
        MulticastCommandEntry commandEntry = 
                    getMutlicastCommandEntry(template,leaseDuration,fifo,notifyMask,filter);
        
        //write command to space.
        Lease multicastCommandLease = 
                _spaceProxy.write(commandEntry, null, commandEntry.getTemplateLease());
        
        
        //Check reply.
        MulticastCommandEntry replyTemplate = 
            MulticastCommandEntry.createCommand(
                    MulticastCommandEntry.NOTIFY_REGISTRATION_CONFIRMATION,commandEntry.getCommandUUID());
        
        // Takes the worker's confirmation, matched by this registration's command UUID, waiting at
        // most 10000 ms. A null result means no worker answered in time.
        MulticastCommandEntry replyEntry = 
            (MulticastCommandEntry)_spaceProxy.take(replyTemplate, null, DEFAULT_REPLY_TIMEOUT);
        
        if (replyEntry == null) {
            throw 
              new RemoteException("Failed to register notify template "+className+
                        ". Failed to get confirmation on notify registration after "+ 
                        DEFAULT_REPLY_TIMEOUT + " ms." +
                        "\nReason: The space : "+_spaceProxy.getName()+" was cleaned " +
                        "or MulticastNotifyWorker was disabled.");
        }
        
        // The worker replies either with an Exception, which is rethrown wrapped, or with the
        // server-side EventRegistration, whose ID and sequence number are reused locally.
        Object replyObject = replyEntry.getReplyObject();
        if (replyObject instanceof Exception) {
            throw new RemoteException("Failed to register notify template : "+
                    className,(Exception)replyObject);
        }
        
        long eventID = ((EventRegistration)replyObject).getID();
        // Sequence number at registration time; the context drops any event numbered below it.
        long seqNumOffset = ((EventRegistration)replyObject).getSequenceNumber();
        
        
        //store listener context in the receiver.
        MulticastTemplateContext templateContext = 
            new MulticastTemplateContext(
                    _spaceProxy,
                    commandEntry,
                    listener,
                    handback,
                    fifo,
                    seqNumOffset);
        MulticastLeaseProxy eventLease = new MulticastLeaseProxy(multicastCommandLease, templateContext);
        
        // Registration handed to the caller: the server's event ID, no source, the
        // MulticastLeaseProxy as its lease, and the server's starting sequence number.
        EventRegistration eventRegistration = new EventRegistration(eventID,
                null,
                eventLease,
                seqNumOffset);
        
        templateContext.setEventRegistration(eventRegistration);
        // Added last, so the receiver only ever matches events to a fully built context. Adding
        // the first context makes the receiver join the multicast group.
        _multicastReceiver.addTemplateContext(templateContext);

        return eventRegistration;
    }
    
    /**
     * Removes this delegator from the per-space map so the next getInstance builds a new one, then
     * shuts the receiver down.
     */
    public void close() {
        delegators.values().remove(this);
        if (_multicastReceiver != null) {
            _multicastReceiver.close();
        }
    }
    
    public void finalize() {
        close();
    }
    
    /**
     * Owns the multicast endpoint and the list of active contexts. Its own thread runs run to
     * receive, while the delegator thread runs receiveAndNotify to deliver; the eventsPending
     * flag, held under this object's monitor, passes work from the first to the second.
     */
    private class MulticastEventReceiver extends ManagedRunnable implements Runnable {
        private MulticastConfig config;
        private String name;
        private Thread thread;
        private MulticastEndpoint multicastChannel;
        private final Object queueLock = new Object();
        private boolean eventsPending;
        /**
         * A concurrent queue, so both threads can iterate it while addTemplateContext appends;
         * queueLock only pairs the empty check with the add.
         */
        private ConcurrentLinkedQueue /*<MulticastTemplateContext>*/ templateContexts;
        
        private MulticastEventReceiver(String spaceName, MulticastConfig config) 
            throws IOException {
            
            this.config = config;
            // For example, space "s", group g and port p give
            // "MulticastNotifyDelegatorReceiver-s-g:p". The name is used for both the thread and
            // the endpoint.
            this.name = "MulticastNotifyDelegatorReceiver-"+
                spaceName+"-"+this.config.getIpGroup()+":"+this.config.getMulticastPort();
            
            templateContexts = new ConcurrentLinkedQueue();
            multicastChannel = new MulticastEndpoint(name,config);
        }
        
        public void start() {
            // Starts the thread only once; a second call while a thread exists does nothing.
            if (thread == null) {
                thread = new Thread(this);
                thread.setDaemon(true);
                thread.setName(name);
                thread.start();
            }
        }

        public void run() {
            // Receive and decode errors are printed and the loop goes on, so one bad packet does
            // not end the thread.
            while(!shouldShutdown()) {
                try {
                    byte[] eventBytes = multicastChannel.receive();
                    if (enqueueEvent(eventBytes))
                        signalEvents();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
        }
        
        private void signalEvents() {
            // Sets the flag before notifyAll under the same monitor. A signal sent while the
            // delegator thread is still delivering is therefore not lost: waitForEvents sees the
            // flag and returns at once.
            synchronized(this) {
                eventsPending = true;
                notifyAll();
            }
        }

        public void receiveAndNotify() {
            while (!shouldShutdown()) {
                // Delivers the queued events of every context, then blocks until signalled. After
                // each wake-up the whole list is scanned again.
                for (Iterator templateIterator = templateContexts.iterator(); templateIterator.hasNext();) {
                    MulticastTemplateContext templateContext = (MulticastTemplateContext) templateIterator.next();
                    templateContext.notifyEvents();
                }
                waitForEvents();
            }
            
        }
        
        public synchronized void waitForEvents() {
	        try {
		        // Loops on the flag to guard against spurious wake-ups. An interrupt restores the
		        // thread's interrupt status and falls through, and clearing eventsPending
		        // afterwards consumes the signal.
		        while (!eventsPending && !shouldShutdown())
		        	_multicastReceiver.wait();
	        } catch (InterruptedException ex) {
		        Thread.currentThread().interrupt();
	        }
	        eventsPending = false;
        }

        public void addTemplateContext(MulticastTemplateContext templateContext) throws IOException {
            synchronized (queueLock) {
                // Joins the group only when the list goes from empty to non-empty; the lock keeps
                // two concurrent first registrations from both joining.
                if (templateContexts.isEmpty())
                    multicastChannel.join();
                
                templateContexts.add(templateContext);
            }
        }
        
        /**
         * Packet layout: an int group count, then for each group an int record count followed by
         * that many records, each a UTF template ID, an int byte length and the serialized object.
         * Returns true once any context accepted an event, so run signals the delegator thread
         * only then.
         */
        public boolean enqueueEvent(byte[] eventBytes) throws Exception {
            boolean eventListFilled = false;
            
            ByteArrayInputStream bis = new ByteArrayInputStream(eventBytes);
            DataInputStream dis = new DataInputStream(bis);
            
            //[ [int eventGroupLength] [ [ int eventLength ] [ Byte event ] ] ]
            int length = dis.readInt();
            
            for (int i = 0; i < length; ++i) {
                int eventLength = dis.readInt();
                
                // Before each record the context list is checked; once it is empty, the remaining
                // bytes are left unread and the method returns.
                for (int j = 0; j < eventLength;++j) {
                    //if no one is registered don't extract the event from eventBytes.
                    if (templateContexts.isEmpty())
                        return eventListFilled;
                    
                    //[ String templateID ], [ int objectLength ] [ Object object ]
                    String templateID = dis.readUTF();
                    int objectLength = dis.readInt();
                    
                    // Deserialized lazily, at most once per record, and shared by every context
                    // whose template ID matches; each of those contexts then queues its own clone.
                    Object fetchedObject = null;
                    
                    for (Iterator templateIterator = templateContexts.iterator(); templateIterator.hasNext();) {
                        MulticastTemplateContext templateContext = (MulticastTemplateContext) templateIterator.next();
                        
                        try {
                            //Add event if template is valid and is registered.
                            if (templateContext.isValid(templateID)) {
                                if (fetchedObject == null) {
                                    byte[] objectBytes = new byte[objectLength];
                                    dis.read(objectBytes);
                                    fetchedObject = SerialUtils.deserialize(objectBytes);
                                }
                                
                                templateContext.addEvent(fetchedObject);
                                eventListFilled = true;
                            }
                        } catch (UnknownLeaseException e) {
                            // isValid throws once the context's lease has expired or been
                            // cancelled, so the context is dropped on the first record that
                            // carries its template ID.
                            templateIterator.remove();
                        }
                    }
                    
                    // When no context matched, the object bytes are skipped so the stream lands on
                    // the next record's template ID.
                    if (fetchedObject == null)
                        dis.skip(objectLength);
                    
                    // After each record, leaves the multicast group if expirations have just
                    // emptied the list.
                    signalIfIdle();
                }
            }
            
            dis.close();
            
            return eventListFilled;
        }
        
        /**
         * Leaves the group when no context remains; a later addTemplateContext joins it again.
         */
        private boolean signalIfIdle() {
            if (templateContexts.isEmpty()) {
                multicastChannel.leave();
                return true;
            }
            
            return false;
        }
        
        /**
         * Requests shutdown, then signals so a delegator thread blocked in waitForEvents wakes and
         * leaves its loop. It then closes the endpoint, cancels every context's lease while
         * ignoring failures, and clears the list.
         */
        public void close() {
            requestShutdown();
            signalEvents();
            multicastChannel.close();
            
            if (templateContexts != null) {
                Iterator contexts = templateContexts.iterator();
                MulticastTemplateContext templateContext;
                
                while (contexts.hasNext()) {
                    templateContext = (MulticastTemplateContext) contexts.next();
                    try {
                        // Each lease is a MulticastLeaseProxy, so each cancel can wait up to
                        // LEASE_CONFIRMATION_TIMEOUT for its confirmation.
                        templateContext.eventRegistration.getLease().cancel();
                    } catch (Exception e) {/*ignore*/}
                }
                
                templateContexts = null;
            }
            
            thread = null;
        }
        
        public void waitWhileFinish() {
            
        }
    }
}
