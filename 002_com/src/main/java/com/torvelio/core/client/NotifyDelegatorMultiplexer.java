package com.torvelio.core.client;

import com.mileren.events.GSEventRegistration;
import com.mileren.events.ManagedRemoteEventListener;
import com.mileren.events.NotifyInfo;
import com.mileren.events.batching.BatchRemoteEvent;
import com.mileren.events.batching.BatchRemoteEventListener;
import com.torvelio.core.IJSpace;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.rmi.MarshalledObject;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Logger;

import net.jini.core.entry.Entry;
import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.event.UnknownEventException;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;
import net.jini.id.UuidFactory;

/**
 * NotifyDelegatorMultiplexer routes the received notification to the correct internal
 * notification delegator.
 */
public class NotifyDelegatorMultiplexer
	implements ManagedRemoteEventListener, BatchRemoteEventListener, Serializable
{
	/**
	 * Fixed so that serialized forms stay compatible across builds.
	 */
	static final long serialVersionUID = -842639427837085187L;
    
    /** logger for this class **/
    private static final Logger   _logger			= Logger.getLogger("com.mileren.client");
    
    /** hosting space for this multiplexer. <code>transient</code>  **/
    private transient IJSpace             _space;
    
    /** holding the listener in case the multiplexer is a listener by itself **/
    private transient RemoteEventListener _singleListener;
    
    /** maps notification templateUID to notify delegator **/
    private transient HashMap<String, ManagedRemoteEventListener>	_delegatorTable;
    
    /** maps notification templateUID to space event registration **/
    private transient HashMap<String, GSEventRegistration> _registrationTable;
     
    
    /**
     * Creates a multiplexer that acts as a listener by itself, bound to the given space.
     **/
	NotifyDelegatorMultiplexer(IJSpace spaceProxy, RemoteEventListener listener)
	{
		// The tables are not allocated on this path, because only the space-taking constructor
		// creates them.
		this(listener);
		setSpace(spaceProxy);
	}
	
	/**
	 * Create a fresh multiplexer. 
	 * @throws RemoteException RemoteException
	 **/
	public NotifyDelegatorMultiplexer(IJSpace spaceProxy)
		throws RemoteException
	{		
		// A null proxy is rejected here. Otherwise the later _space == null checks would treat
		// this object as a single-listener multiplexer.
		if (spaceProxy == null)
			throw new IllegalArgumentException("Space proxy can not be null.");
		setSpace(spaceProxy);
		
		// allocate tables
		this._delegatorTable  = new HashMap<String, ManagedRemoteEventListener>();
	    this._registrationTable = new HashMap<String, GSEventRegistration>();
	}	
	
	public NotifyDelegatorMultiplexer(RemoteEventListener listener)
	{
		if (listener == null)
			throw new IllegalArgumentException("RemoteEventListener can not be null.");
		this._singleListener = listener;
	}
	

    /**
     * Notify constructor. Used for multiple notifications to multiple spaces.
     */
    public NotifyDelegatorMultiplexer(IJSpace space,
			 Entry template,
			 Transaction txn,
			 RemoteEventListener theListener,
			 long lease,
			 MarshalledObject handback,
			 boolean fifoEnabled,
			 int notifyMask)
    
	throws TransactionException, RemoteException	
	{
        this(space);
        notify(template, txn, theListener, lease, handback, fifoEnabled, notifyMask);
	}

    /**
     * Direct notification through the multiplexer.
     */
    public NotifyDelegatorMultiplexer(IJSpace space,
			 Entry template,
			 Transaction txn,
			 long lease,
			 NotifyInfo info)
    
	throws TransactionException, RemoteException	
	{
        this(space);
        notify(template, txn, lease, info);
	}
    
	/**
	 * Forwards init to the delegator registered under the registration key. An unknown key yields
	 * null, which fails instanceof, so the call is silently ignored.
	 */
	@Override
	public void init(GSEventRegistration eventReg)
			throws RemoteException 
	{		
		String uid = eventReg.getKey();
		RemoteEventListener delegator = _delegatorTable.get(uid);
		if (delegator instanceof ManagedRemoteEventListener)
			((ManagedRemoteEventListener)delegator).init(eventReg);
	}
	/**
	 * @return The built-in space proxy.
	 */
	public IJSpace getSpace()
	{
		return _space;
	}
	
	protected void setSpace(IJSpace spaceProxy)
	{
		// a local cache proxy is replaced by its remote space
		if (spaceProxy instanceof DCacheSpaceImpl)
			_space = ((DCacheSpaceImpl)spaceProxy).getRemoteSpace();
		else
			_space = spaceProxy;
	}
	
	/**
	 * Always false, so this multiplexer advertises no optional features.
	 */
	public boolean supports(Feature feature) 
	{
		return false;
	}
	
	
	/**
	 * This method is envoked when the multiplexer is used as a "control center". Multiple events/spaces, each 
	 * having it's own listener.
	 */
	public GSEventRegistration notify(Entry template,
									  Transaction txn,
									  RemoteEventListener theListener,
									  long lease,
									  MarshalledObject handback,
									  boolean fifoEnabled,
									  int notifyMask)
		throws TransactionException,RemoteException
	{
		// _space is null only for a multiplexer built from a listener alone, which can receive
		// events but cannot register them.
		if (_space == null)
			throw new RemoteException("Operation failed. NotifyDelegatorMultiplexer was constructed " +
									  "as listener.Use NotifyDelegatorMultiplexer constructor with space " +
									  "as parameter.");
	
		NotifyInfo notifyInfo = new NotifyInfo(theListener, handback, notifyMask);
		notifyInfo.setFifo(fifoEnabled);
		return notify(template, txn, lease, notifyInfo);
	}
	
	/**
	 * This method is envoked when the multiplexer is used as a "control center". Multiple events/spaces, each 
	 * having it's own listener.
	 */
	public GSEventRegistration notify(Entry template, Transaction txn, long lease, NotifyInfo notifyInfo)
			throws TransactionException,RemoteException
	{		
		if (_space == null)
			throw new RemoteException("Operation failed. NotifyDelegatorMultiplexer was constructed " +
									  "as listener.Use NotifyDelegatorMultiplexer constructor with space " +
									  "as parameter.");

		// The template UID is the key for both tables, so it is generated when the caller gave
		// none.
		if (notifyInfo.getTemplateUID() ==null)
			notifyInfo.setTemplateUID(UuidFactory.generate().toString());
		
		// Prepare our delegator for this notification and link it to the multiplexer
		RemoteEventListener  theRemoteListener = notifyInfo.getListener();
		IDirectSpaceProxy  directProxy = ((ISpaceProxy)_space).getDirectProxy();
		RemoteEventListenerExporter exporter =  directProxy.getListenerExporter();
		// The delegator is stored before the space registration, so the key already resolves when
		// events start arriving.
		ManagedRemoteEventListener cachedDelegator =  exporter.wrap(theRemoteListener, notifyInfo, _space, false);		
		String uid = notifyInfo.getTemplateUID();
		synchronized (_delegatorTable) {
			_delegatorTable.put(uid, cachedDelegator);
		}
		
		// Export us (the multiplexer) as the real RemoteEventListener.
		RemoteEventListener  listener = exporter.export(this, notifyInfo, template, _space);
		// The space is handed the exported multiplexer instead of the user listener. All events
		// then come through notify and notifyBatch and are routed by key.
		notifyInfo.setListener(listener); 

		// Perform a real notify call with ourself as the listener
		GSEventRegistration eventReg = (GSEventRegistration)_space.notify(template, txn, lease, notifyInfo);
		_registrationTable.put(uid, eventReg);
		
		return eventReg;
	}
    
	/**
	 * Routes the notification to the correct delegator, using the UID inside the event. 
	 */
	@Override
	public void notifyBatch(BatchRemoteEvent theEvents)
		throws UnknownEventException, RemoteException
		{	
		String key = theEvents.getKey();
		// resolve our delegator from our "internal" registration table
		BatchRemoteEventListener delegator;
		synchronized (_delegatorTable) {
			delegator = (BatchRemoteEventListener) _delegatorTable.get(key);
		}
		// Events whose key has no delegator, for example after close, are dropped without error.
		if (delegator != null) //maybe we've already unregistered
			delegator.notifyBatch(theEvents);
		}
	
	
	/**
	 * Routes the notification to the correct delegator, using the UID inside the event. 
	 */
	public void notify(RemoteEvent theEvent)
		throws UnknownEventException, RemoteException
	{
		// The cast runs before the mode check, so in both modes any other event type throws
		// ClassCastException.
		EntryArrivedRemoteEvent nEvent = (EntryArrivedRemoteEvent) theEvent;

		// with a single listener the multiplexer is a listener by itself
		if (_singleListener != null)
			 _singleListener.notify(theEvent);
		else
		{
			String key = nEvent.getKey();
			// resolve our delegator from our "internal" registration table
			RemoteEventListener delegator;
			synchronized (_delegatorTable) {
				delegator = _delegatorTable.get(key);
			}
			// The event gets the space proxy (the remote space, if a local cache was given) before
			// it reaches the delegator.
			nEvent.setSpaceProxy(_space);
			if (delegator != null) //maybe we've already unregistered
				delegator.notify(theEvent);
		}
	}
	
	/**
	 * Shutdown a registration
	 */
	public void shutdown(GSEventRegistration eventReg)
		throws RemoteException
	{
		String key = eventReg.getKey();
		// resolve our delegator from our "internal" registration table
		ManagedRemoteEventListener delegator = _delegatorTable.get(key);
		// The key must have been registered through notify. An unknown key gives a null delegator
		// and a NullPointerException.
		delegator.shutdown(eventReg);
	}

	/**
	 * Purges this multiplexer of all notify's
	 */
	public void close()
	{
		// Both tables are null in single-listener mode, so close does nothing there.
		if ((_registrationTable != null)&&( _delegatorTable != null))
		{
			for (Iterator iter = _registrationTable.values().iterator(); iter.hasNext();)
			{
				EventRegistration reg = (GSEventRegistration) iter.next();
				// Failures are ignored so that one failed cancel does not stop the remaining
				// leases from being cancelled.
				try{reg.getLease().cancel();} catch(Exception e) { }
			}
		
			// Forced unexport, even with calls in progress. After the tables are cleared, late
			// events find no delegator and are dropped.
			try{ this._space.getStubHandler().unexportObject(this, true);} catch(RemoteException e) { }
			
			_delegatorTable.clear();
			_registrationTable.clear();
		
		}
	}
	
	/**
	 * Runs close when the object is collected, cancelling any leases that are still open.
	 */
	protected void finalize()
	{
		close();
	}
	
     //--------------------------------------------------------------------------------------
     // Serialization logic. Only the single listener is carried over.
     //--------------------------------------------------------------------------------------
   
   private void writeObject(ObjectOutputStream out)
   throws IOException 
	   {			  
		   // Only the single listener is written, because the space and tables are transient. A
		   // deserialized copy therefore has a null _space and works in single-listener mode. This
		   // must stay paired with readUnshared.
		   out.writeUnshared(_singleListener);
	   }
	   
	   @SuppressWarnings("unchecked")
	   private void readObject(ObjectInputStream in)
	                 throws IOException, ClassNotFoundException 
	   {		  		   
		   _singleListener = (RemoteEventListener) in.readUnshared();		   
	   }
}
