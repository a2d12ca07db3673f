/*
 * Lets one exported callback object serve many notify registrations. Each notify call creates a
 * NotifyDelegatorListener for the given user listener, registers an exported stub of this
 * multiplexer for the template, and files the listener and the lease under the registration ID.
 * Incoming events are routed by their ID to the matching listener, which handles FIFO ordering and
 * delivery. Without a space the object acts as a serializable listener that passes each event to
 * its embedded NotifyDelegatorListener or to _notifyDelegatorStub.
 */
package com.torvelio.core.client;

import com.torvelio.core.IJSpace;
import com.torvelio.core.lrmi.LRMINotifyDelegatorListener;
import com.torvelio.support.BroadcastNotifyRegistrar;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.rmi.MarshalledObject;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;

import net.jini.core.entry.Entry;
import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.event.UnknownEventException;
import net.jini.core.lease.Lease;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;
import net.jini.id.Uuid;

/**
 * Notify delegator multiplexer that encapsulates the callback from single or multiple spaces.
 * Has the ability to register more than one handler.
 */
public class NotifyDelegatorMultiplexer implements INotifyDelegator, Serializable {

    public static final long serialVersionUID = -842639427837085187L;

    private transient IJSpace _space;
    private transient Uuid _uuid;
    /**
     * Target for events when no space is set; the only field writeObject writes.
     */
    private transient NotifyDelegatorListener _embeddedDelegatorListener;
    private RemoteEventListener _notifyDelegatorStub;
    /**
     * Maps the registration ID, as a Long, to its NotifyDelegatorListener; access is synchronized
     * on the map because events can arrive while notify adds entries.
     */
    private transient HashMap _delegatorTable;
    /**
     * Maps the registration ID, as a Long, to its Lease; only close reads it.
     */
    private transient HashMap _registrationTable;

    public NotifyDelegatorMultiplexer(IJSpace space, RemoteEventListener rel, boolean fifoEnabled)
	{
		this(rel, fifoEnabled);
		setSpace(space);
		// The space's referent Uuid becomes the owner Uuid of every listener created by later
		// notify calls.
		_uuid = _space.getReferentUuid();
		_delegatorTable = new HashMap();
		_registrationTable = new HashMap();
	}
    
    /**
     * Creates a multiplexer.
     * @param space proxy to a GigaSpace on which the operations are executed
     */
    public NotifyDelegatorMultiplexer(IJSpace space) throws RemoteException
	{
    	// A null proxy is rejected here with a clear message instead of failing later inside
    	// getReferentUuid.
    	if (space == null)
    		throw new NullPointerException("Space proxy can not be null.");
    	
        setSpace(space);
        _uuid = _space.getReferentUuid();
        
        _delegatorTable = new HashMap();
        _registrationTable = new HashMap();
	}


    public NotifyDelegatorMultiplexer(RemoteEventListener userSuppliedListener)
	{
    	this(userSuppliedListener, false /* fifoEnabled*/);
	}
    
    /**
     * Creates a multiplexer that deliver the events to a handler. 
     * The delegator can be serialized and be passed to the space as a delegated callback.
     * @param userSuppliedListener an event listener to which events will be delivered.
     * @param false_not_allowed whether events are delivered in FIFO order
     */
    public NotifyDelegatorMultiplexer(RemoteEventListener userSuppliedListener, boolean false_not_allowed)
	{
    	if (userSuppliedListener == null)
    		throw new NullPointerException("RemoteEventListener can not be null.");
    	
    	_embeddedDelegatorListener = new NotifyDelegatorListener(_uuid, userSuppliedListener, false_not_allowed);
	}

    public NotifyDelegatorMultiplexer(IJSpace space, Entry tmpl, Transaction txn, RemoteEventListener listener, long lease, MarshalledObject handback, boolean fifoEnabled, int modifiers)
			throws TransactionException, RemoteException {
    	this(space);
		// The registration is made at once and is tracked only through the tables filled by
		// notify.
		notify(tmpl, txn, listener, lease, handback, fifoEnabled, modifiers);
    }

    public IJSpace getSpace()
    {
        return _space;
    }

    public void setSpace(IJSpace space)
    {
        if (space instanceof DCacheSpaceImpl)
            _space = ((DCacheSpaceImpl)space).getRemoteSpace();
        else
        	_space = space;
    }
    
    public EventRegistration notify(Entry tmpl, Transaction txn, RemoteEventListener listener, long lease, MarshalledObject handback, boolean fifoEnabled, int modifiers)
    throws TransactionException, RemoteException {

    	// A multiplexer built only as a listener has no space and cannot register.
    	if (_space == null)
    		throw new RemoteException("Operation failed. NotifyDelegatorMultiplexer was constructed as listener." +
    				"Use NotifyDelegatorMultiplexer constructor with space as parameter.");
    	
		// A separate listener per registration gives each registration its own FIFO setting and
		// ordering state.
		NotifyDelegatorListener del = new NotifyDelegatorListener(_uuid, listener, fifoEnabled);
		
		EventRegistration registration;
		if (BroadcastNotifyRegistrar.shouldBroadcast(_space, tmpl))
		    registration = new BroadcastNotifyRegistrar(_space).register(tmpl, txn, exportListener(_space), lease, handback, modifiers);
		else
		    registration = _space.notify(tmpl, txn, exportListener(_space), lease, handback, modifiers);
		// The registration ID is the routing key: incoming events are matched on getID(), and an
		// event whose ID has no entry is dropped.
		Long key = Long.valueOf(registration.getID());
		synchronized (_delegatorTable) {
			_delegatorTable.put(key,  del);
		}
		_registrationTable.put(key, registration.getLease());
		return registration;
	}
    
    private RemoteEventListener exportListener(IJSpace jspace) throws RemoteException {
    	RemoteEventListener lrmiStub = (RemoteEventListener)jspace.getStubHandler().exportObject(this);
         return new LRMINotifyDelegatorListener(this, lrmiStub);
    }

    /**
     * {@inheritDoc}
     */
	public void notify(RemoteEvent theEvent) throws UnknownEventException, RemoteException   {
		// This cast and the proxy fill-in run in both modes; in listener mode _space is null, so
		// an event without a proxy keeps none.
		EntryArrivedRemoteEvent eaEvent = (EntryArrivedRemoteEvent)theEvent;
		if(eaEvent._spaceProxy == null)
			eaEvent._spaceProxy=_space;

		if (_space == null) {
			RemoteEventListener del;
        	// In listener mode the embedded listener takes precedence over the stub.
        	if (_embeddedDelegatorListener != null)
        		del = _embeddedDelegatorListener;
        	else
        		del = _notifyDelegatorStub;
        	del.notify(theEvent);
        	
		} else {
    		NotifyDelegatorListener del;
    		// The lookup uses the same lock as the put in notify, so it sees registrations added
    		// by other threads.
    		synchronized (_delegatorTable) {
    			del = (NotifyDelegatorListener)_delegatorTable.get(Long.valueOf(theEvent.getID()));
    		}
    		if (del != null)
    			del.notify(theEvent);
		}
	}

	public void close() {
		// With no registrations there is nothing to release; because the tables are cleared at the
		// end, a second close also returns here.
		if (_registrationTable == null || _registrationTable.size() == 0)
			return;
		
		Lease lease;
		for (Iterator it = _registrationTable.values().iterator(); it.hasNext();) {
			lease = (Lease) it.next();
			// A failed cancel is ignored so the remaining leases are still cancelled.
			try {
				lease.cancel();
            } catch (Exception e) {}
		}
        try {
        	_space.getStubHandler().unexportObject(this, true);
        } catch (RemoteException e) {}

		NotifyDelegatorListener del;
		for (Iterator it = _delegatorTable.values().iterator(); it.hasNext();) {
			del = (NotifyDelegatorListener) it.next();
			del.close();
		}
		
		_delegatorTable.clear();
		_registrationTable.clear();
	}

	public void finalize() {
		close();
	}
    /**
     * After readObject, _space and both tables are null, so the copy works in listener mode and
     * its close returns at once.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeUnshared(this._embeddedDelegatorListener);
    }
    
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        this._embeddedDelegatorListener = (NotifyDelegatorListener) in.readUnshared();
    }
}
