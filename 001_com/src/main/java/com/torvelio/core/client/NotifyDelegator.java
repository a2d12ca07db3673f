/*
 * Wraps a user's RemoteEventListener so a space can call it back through this object. The
 * registering constructors export this object through the space's stub handler, wrap the stub in
 * an LRMINotifyDelegatorListener, register that wrapper for the template, and keep the returned
 * EventRegistration. Incoming events reach notify, which either hands them straight to notifyEvent
 * or, with FIFO enabled, queues them for one daemon thread that delivers them one at a time in
 * queue order. notifyEvent fills in a missing space proxy before calling the user listener. close
 * cancels the lease, unexports the object and stops the FIFO thread; serialization keeps only the
 * FIFO flag and the listener, and a new thread is started on read.
 */
package com.torvelio.core.client;

import com.mileren.events.GSEventRegistration;
import com.mileren.events.ManagedRemoteEventListener;
import com.mileren.events.NotifyInfo;
import com.torvelio.core.IJSpace;
import com.torvelio.core.lrmi.LRMINotifyDelegatorListener;
import com.torvelio.support.BroadcastNotifyRegistrar;
import com.torvelio.support.EventQueue;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.rmi.MarshalledObject;
import java.rmi.RemoteException;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.entry.Entry;
import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.event.UnknownEventException;
import net.jini.core.lease.Lease;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;

/**
 * Notify delegator that encapsulates the callback from the space.
 */
public class NotifyDelegator implements INotifyDelegator, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Set only by the constructors that register a template; the listener-only constructors leave
     * it null.
     */
    private transient EventRegistration m_EventRegistration;
    /**
     * Not transient: writeObject stores it, and readObject uses it to decide whether the copy
     * starts its own delivery thread.
     */
    private boolean _fifoEnabled;
    /**
     * Single consumer of queued events; created only when FIFO is enabled and stopped by close.
     */
    public transient FifoDelegatorThread _fifoDelegatorThread;

    private transient RemoteEventListener m_UserSuppliedListener;
    /**
     * Stamped onto events that arrive without a proxy; setSpace stores the remote space here,
     * never a DCacheSpaceImpl wrapper.
     */
    private transient IJSpace m_Space;

    private static final Logger _logger = Logger.getLogger("com.mileren.client");

    public NotifyDelegator(IJSpace jspace, RemoteEventListener rel, boolean fifoEnabled)
    {
        this(rel, fifoEnabled);
        setSpace(jspace);
    }

    public NotifyDelegator(RemoteEventListener userSuppliedListener)
    {
        m_UserSuppliedListener = userSuppliedListener;
    }

    public NotifyDelegator(RemoteEventListener userSuppliedListener, boolean fifoEnabled)
    {
    m_UserSuppliedListener = userSuppliedListener;
    _fifoEnabled = fifoEnabled;
    // The thread starts inside its own constructor, so it is already running when this constructor
    // returns.
    if (fifoEnabled)
            enableFifo();
    }

    public NotifyDelegator(IJSpace space, Entry tmpl, Transaction txn, RemoteEventListener listener, long lease, MarshalledObject handback, boolean fifoEnabled, int modifiers)
            throws TransactionException, RemoteException {
        // The cast to Object selects the general constructor below; passing the Entry unchanged
        // would resolve back to this same constructor.
        this(space, (Object) tmpl, txn, listener, lease, handback, fifoEnabled, modifiers);
    }

    public NotifyDelegator(IJSpace space, Object template, Transaction txn, RemoteEventListener listener
            , long lease, MarshalledObject handback, boolean fifoEnabled, int modifiers)
            throws TransactionException, RemoteException    {
        this(listener, fifoEnabled);

        // POJO templates are converted to an Entry first, which the broadcast path relies on
        // because it casts the template to Entry.
        if (JSpaceProxyUtil.isPojo(template))
            template = JSpaceProxyUtil.converter.toEntry(template, true);

        //register with space
        setSpace(space);

        // Either path calls exportListener once and registers the wrapped stub rather than the
        // user listener, so callbacks come back to notify here.
        if (BroadcastNotifyRegistrar.shouldBroadcast(space, template))
            m_EventRegistration = new BroadcastNotifyRegistrar(space).register((Entry)template, txn, exportListener(space), lease, handback, modifiers);
        else
        m_EventRegistration = space.notify( template, txn, exportListener(space) , lease, handback, modifiers);
    }

    /**
     * The space's stub handler exports this delegator, and the returned stub is paired with this
     * object in an LRMINotifyDelegatorListener; that pair is what the space calls.
     */
    private RemoteEventListener exportListener(IJSpace jspace) throws RemoteException {
        RemoteEventListener lrmiStub = (RemoteEventListener) jspace.getStubHandler()
                .exportObject(this);
        return new LRMINotifyDelegatorListener(this, lrmiStub);
    }

    /**
     * Registers for the template with the listener, handback, notify type, FIFO and the other
     * settings of the NotifyInfo; this delegator stands in for the info's listener.
     */
    public NotifyDelegator(IJSpace space, Object template, Transaction txn, long lease, NotifyInfo info)
            throws TransactionException, RemoteException {
        // The user listener must be read from the info here, before setListener below puts the
        // exported stub in its place; in the reverse order this delegator would forward events to
        // its own stub.
        this(info.getListener(), info.isFifo());

        if (JSpaceProxyUtil.isPojo(template))
            template = JSpaceProxyUtil.converter.toEntry(template, true);

        setSpace(space);
        info.setListener(exportListener(space));
        m_EventRegistration = space.notify(template, txn, lease, info);
    }

    public NotifyDelegator(IJSpace space, Entry tmpl, Transaction txn, RemoteEventListener listener
            , long lease, MarshalledObject handback) throws TransactionException, RemoteException {
        this(space, tmpl, txn, listener, lease, handback, false);
    }

    public NotifyDelegator(IJSpace space, Entry tmpl, Transaction txn, RemoteEventListener listener
            , long lease, MarshalledObject handback, boolean fifoEnabled) throws TransactionException, RemoteException {
        // Supplies the modifiers value 1 and goes through the Object-template constructor.
        this(space, tmpl, txn, listener, lease, handback, fifoEnabled, 1);
    }
    private void enableFifo(){
        // Each call creates and starts a new daemon thread that holds a reference back to this
        // delegator.
        _fifoDelegatorThread = new FifoDelegatorThread(this, "NotifyDelegator:FifoDelegatorThread");
    }

    public EventRegistration getEventRegistration()
    {
        return m_EventRegistration;
    }

    /**
     * With FIFO the event is only queued, and this returns before the user listener runs, so
     * listener exceptions never reach the caller; without FIFO they propagate to it.
     */
    public void notify(RemoteEvent theEvent) throws UnknownEventException, RemoteException   {
        if (_fifoEnabled)
            FifoDelegatorThread.enqueueEvent(_fifoDelegatorThread, theEvent);
        else
            notifyEvent(theEvent);
    }

    private void notifyEvent(RemoteEvent theEvent) throws RemoteException, UnknownEventException {
        // Every event handled here is cast to EntryArrivedRemoteEvent; an event of any other type
        // throws ClassCastException.
        EntryArrivedRemoteEvent eaEvent = (EntryArrivedRemoteEvent) theEvent;
        // A proxy the event already carries is kept; in a deserialized copy m_Space is null, so a
        // missing proxy stays null.
        if (eaEvent._spaceProxy == null)
            eaEvent._spaceProxy = m_Space;
        m_UserSuppliedListener.notify(eaEvent);
    }

    public void init(GSEventRegistration registration) throws RemoteException {
        // Lifecycle calls are forwarded only to listeners that implement
        // ManagedRemoteEventListener; for any other listener they do nothing.
        if (m_UserSuppliedListener instanceof ManagedRemoteEventListener)
            ((ManagedRemoteEventListener) m_UserSuppliedListener).init(registration);
    }

    public void shutdown(GSEventRegistration registration) throws RemoteException {
        if (m_UserSuppliedListener instanceof ManagedRemoteEventListener)
            ((ManagedRemoteEventListener) m_UserSuppliedListener).shutdown(registration);
    }

    /**
     * Events are handed on one by one, so no feature (batching) is supported here.
     */
    public boolean supports(Feature feature) throws RemoteException {
        return false;
    }

    public IJSpace getSpace()
    {
        return m_Space;
    }

    public void setSpace(IJSpace space)
    {
        // A DCacheSpaceImpl is unwrapped to its remote space, so getSpace and the stamped events
        // refer to the remote proxy.
        if (space instanceof DCacheSpaceImpl)
            m_Space = ((DCacheSpaceImpl)space).getRemoteSpace();
        else
        m_Space = space;
    }

    /**
     * Each step has its own catch, so a failure in one step (for example, no registration to take
     * a lease from) does not stop the later ones; this also lets close run a second time.
     */
    public void close() {
        try {
            Lease lease = m_EventRegistration.getLease();
            if (lease != null)
                lease.cancel();
        } catch (Exception e) {}

        try {
            m_Space.getStubHandler().unexportObject(this, true);
        } catch (Exception e) {}

        // Termination clears the running flag and interrupts the thread, so a take() waiting for
        // an event returns and the thread ends.
        if (_fifoDelegatorThread != null)
            FifoDelegatorThread.terminateThread(_fifoDelegatorThread);
    }

    /**
     * Closing here releases the lease, the export and the thread if the caller never called close.
     */
    public void finalize() throws Throwable {
        super.finalize();
        close();
    }

    /**
     * Space, registration and thread are transient, so a deserialized copy has no lease to cancel
     * and no export of its own.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeBoolean(_fifoEnabled);
        out.writeUnshared(m_UserSuppliedListener);
    }
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        _fifoEnabled = in.readBoolean();
        m_UserSuppliedListener = (RemoteEventListener) in.readUnshared();

        // The copy gets a fresh delivery thread during deserialization, since the original thread
        // is not written.
        if (_fifoEnabled)
            enableFifo();
    }

    /**
     * Capacity of each FIFO queue, read once when the class loads; when the property is unset it
     * is Integer.MAX_VALUE.
     */
    private static final int _queueSize = Integer.getInteger(
            "com.gs.fifo_notify.queue", Integer.MAX_VALUE);

    private static final class FifoDelegatorThread extends Thread {

        /**
         * Volatile, so the value terminate writes is seen by the loop without locking.
         */
        private volatile boolean running = true;
        private final transient EventQueue queue = new EventQueue(_queueSize);

        public final NotifyDelegator owner;

        public FifoDelegatorThread(NotifyDelegator owner, String name) {
            super();
            this.owner = owner;
            setName(name);
            setDaemon(true);
            start();
        }

        /**
         * One consumer keeps queue order; the loop ends when take is interrupted by terminate or
         * when running is found false after a delivery.
         */
        public void run() {
            try {
                while(running) {
                    RemoteEvent event = queue.take();
                    deliverEvent(event);
                }
            } catch (InterruptedException e) {
                if (_logger.isLoggable(Level.FINEST))
                    _logger.log(Level.FINEST, this.getName() + " interrupted.", e);
            }
        }
        /**
         * Catching Throwable keeps the thread alive after a listener failure; the failure is
         * logged at SEVERE with the sequence number, and later events are still delivered.
         */
        private void deliverEvent(RemoteEvent event) {
            try {
                owner.notifyEvent(event);
            } catch (Throwable e) {
                if (_logger.isLoggable(Level.SEVERE)) {
                    String logMsg = new StringBuffer()
                        .append("Notify failed while delegating to supplied listener on event: ")
                        .append(event).append(" [ Seq. ")
                        .append(event.getSequenceNumber())
                        .append(" ]")
                        .toString();
                    _logger.log(Level.SEVERE, logMsg, e);
                }
            }
        }

        /**
         * If the calling thread is interrupted during put, the event is not queued and is only
         * logged at FINEST.
         */
        private void enqueue(RemoteEvent event) {
            try {
                queue.put(event);
            } catch (InterruptedException e) {
                if (_logger.isLoggable(Level.FINEST))
                    _logger.log(Level.FINEST, Thread.currentThread().getName() + " interrupted.", e);
            }
        }

        /**
         * Clearing running alone would not wake a thread blocked in take, so the interrupt is also
         * needed.
         */
        private void terminate() {
            this.running = false;
            interrupt();
        }

        public static void enqueueEvent(FifoDelegatorThread thread, RemoteEvent event) {
            thread.enqueue(event);
        }

        public static void terminateThread(FifoDelegatorThread thread) {
            thread.terminate();
        }
    }
}
