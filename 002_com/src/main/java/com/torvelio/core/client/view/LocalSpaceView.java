/*
 * Keeps a local space filled with copies of the remote entries that match a set of View templates,
 * and keeps those copies current. The constructor reads settings, fixes the lease and locking
 * modes of both spaces, and calls init. For each view, init registers a notify delegator whose
 * lease a LeaseRenewalManager renews, then copies that view's current matches in through cache.
 * notify(RemoteEvent) applies each remote change to the local copy. When a renewal fails,
 * notify(LeaseRenewalEvent, long) closes the registrations, reconnects, empties the local space
 * and re-runs init under a new listener version, so callbacks from older rounds are ignored.
 */
package com.torvelio.core.client.view;

import com.mileren.client.cache.AbstractSpaceCache;
import com.torvelio.core.DropClassException;
import com.torvelio.core.IJSpace;
import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.IStubHandler;
import com.torvelio.core.LeaseProxy;
import com.torvelio.core.NoSuchNameException;
import com.torvelio.core.SecurityContext;
import com.torvelio.core.SpaceSecurityException;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.client.AbstractDirectSpaceProxy;
import com.torvelio.core.client.CacheException;
import com.torvelio.core.client.EntryArrivedRemoteEvent;
import com.torvelio.core.client.EntryInfo;
import com.torvelio.core.client.ExternalEntry;
import com.torvelio.core.client.FinderException;
import com.torvelio.core.client.IDirectSpaceProxy;
import com.torvelio.core.client.ISpaceProxy;
import com.torvelio.core.client.JSpaceProxyUtil;
import com.torvelio.core.client.LocalTransactionManager;
import com.torvelio.core.client.NotifyDelegator;
import com.torvelio.core.client.ProxyActionManager;
import com.torvelio.core.client.SpaceFinder;
import com.torvelio.core.client.SpaceURL;
import com.torvelio.core.client.TypeTableEntry;
import com.torvelio.core.client.action.ProxyActionListener;
import com.torvelio.core.client.view.action.ViewSpaceCleanActionListener;
import com.torvelio.core.client.view.action.ViewSpaceClearActionListener;
import com.torvelio.core.client.view.action.ViewSpaceCountActionListener;
import com.torvelio.core.client.view.action.ViewSpaceNotifyActionListener;
import com.torvelio.core.client.view.action.ViewSpacePingActionListener;
import com.torvelio.core.client.view.action.ViewSpaceReadActionListener;
import com.torvelio.core.client.view.action.ViewSpaceReadIfExistsActionListener;
import com.torvelio.core.client.view.action.ViewSpaceReadMultipleActionListener;
import com.torvelio.core.client.view.action.ViewSpaceReplaceActionListener;
import com.torvelio.core.client.view.action.ViewSpaceSnapshotActionListener;
import com.torvelio.core.client.view.action.ViewSpaceTakeActionListener;
import com.torvelio.core.client.view.action.ViewSpaceTakeIfExistsActionListener;
import com.torvelio.core.client.view.action.ViewSpaceTakeMultipleActionListener;
import com.torvelio.core.client.view.action.ViewSpaceTwoEntryUpdateActionListener;
import com.torvelio.core.client.view.action.ViewSpaceUpdateActionListener;
import com.torvelio.core.client.view.action.ViewSpaceUpdateMultipleActionListener;
import com.torvelio.core.client.view.action.ViewSpaceWriteActionListener;
import com.torvelio.core.client.view.action.ViewSpaceWriteMultipleActionListener;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.kernel.log.JProperties;
import com.torvelio.kernel.time.SystemTime;

import edu.emory.mathcs.backport.java.util.concurrent.atomic.AtomicLong;

import java.rmi.RemoteException;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.entry.Entry;
import net.jini.core.entry.UnusableEntryException;
import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.lease.Lease;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;
import net.jini.core.transaction.server.TransactionManager;
import net.jini.id.Uuid;
import net.jini.lease.LeaseListener;
import net.jini.lease.LeaseRenewalEvent;
import net.jini.lease.LeaseRenewalManager;

public class LocalSpaceView 
    extends AbstractSpaceCache 
    implements RemoteEventListener
{
    /**
     * Default number of lookup attempts after the remote space stops answering; the
     * "dist-cache.retry-connections" property overrides it.
     */
    public static final int           DEFAULT_MAX_CONNECTION_RETRY = 3;
    /**
     * Bounds the reconnect loop: with 3, the check tryCount++ < 3 passes for tryCount 0, 1 and 2,
     * giving three lookups before the view gives up.
     */
    private int                       _maxConnectionRetry = DEFAULT_MAX_CONNECTION_RETRY;
    /**
     * Milliseconds slept after each failed lookup; the "dist-cache.delay-between-retries" property
     * overrides it.
     */
    private long                      _delayRetryTime = 5000;
    /**
     * Holds one delegator per view, at the same index as in _views; init replaces every element on
     * each round.
     */
    private final NotifyDelegator[]          _notifyDelegators;

    /**
     * Parallel to _notifyDelegators: the manager at index i renews the lease of the delegator at
     * index i.
     */
    private final LeaseRenewalManager[]      _leaseRenewalManagers;

    //constants
    private final static long         DEFAULT_COMMAND_TEMPLATE_LEASE = 60000;

    //cache id
    private String _cacheID;

    //the logger
    private final static Logger _logger = Logger.getLogger("com.mileren.client");

    /** the remote space template defining the contract */
    private final View[]        _views;

    /** our transaction manager */
    private final LocalTransactionManager _txnManager;

    /** Leases unique id that identify the listeners version */
    private final AtomicLong _viewListenerVersion = new AtomicLong();

    /**
     * Constructs a local cache view object over the local and remote Space
     */
    public LocalSpaceView( IJSpace localSpace, ISpaceProxy remoteSpace, String remoteSpaceURL,
    		String containerName, String versioned, // null = take it from space properties
    		View[] cacheTemplates ) 
        throws RemoteException, TransactionException, UnusableEntryException
    {
        // This call must run first, because the rest of the constructor reads _localSpace and
        // _remoteSpace, which come from the superclass.
        super( localSpace, remoteSpace, remoteSpaceURL );
        JSpaceProxyUtil.setDcacheMode();
        // The same manager is returned by getTransactionManager, and it is bound to the local
        // space, not the remote one.
        _txnManager = (LocalTransactionManager)LocalTransactionManager.getInstance( _localSpace );
        // A null or empty array is rejected before the arrays are sized, so every per-view array
        // has at least one slot.
        if (cacheTemplates == null || cacheTemplates.length == 0)
            throw new CacheException("View templates must be provided when LocalSpaceView is created");
        _views = cacheTemplates;
        _notifyDelegators = new NotifyDelegator[_views.length];
    	_leaseRenewalManagers = new LeaseRenewalManager[_views.length];
        // The full name built from the container and the local space name is the key for all
        // property lookups below.
        String cacheName = _localSpace.getName();
    	String fullSpaceName = JSpaceUtilities.createFullSpaceName(containerName, cacheName );
    	// An explicit argument wins; the property is read only when the argument is null, and a
    	// missing property leaves it null.
    	if( versioned == null )
    	    versioned = JProperties.getSpaceProperty( fullSpaceName, 
                                            "dist-cache.versioned", 
                                            null );
    	
    	String findRetryConn = JProperties.getSpaceProperty( fullSpaceName, 
                "dist-cache.retry-connections", 
                null );
    	
    	String delayRetryConn = JProperties.getSpaceProperty( fullSpaceName, 
                "dist-cache.delay-between-retries", 
                null );
    	
    	// A non-numeric property value throws NumberFormatException here and aborts construction.
    	_maxConnectionRetry = ( findRetryConn != null ) ? Integer.parseInt(findRetryConn) : _maxConnectionRetry; 
    	_delayRetryTime =   ( delayRetryConn != null ) ? Long.parseLong(delayRetryConn) : _delayRetryTime; 
        
        // Boolean.parseBoolean is true only for "true" in any case: "TRUE" gives true, while "yes"
        // or null gives false.
        boolean isVersioned = ( versioned != null ) ?
                Boolean.parseBoolean( versioned ) : false;
        _remoteSpace.setOptimisticLocking( isVersioned );
        // the remote space writes leases, the local space doesn't
        _remoteSpace.setNOWriteLeaseMode(false);
        _localSpace.setNOWriteLeaseMode(true);
        // The local space always uses optimistic locking, whatever mode was chosen for the remote
        // space.
        _localSpace.setOptimisticLocking( true );
        // The cache id is the remote space's unique id, so it changes when a reconnect finds a
        // different instance.
        _cacheID = ( (IDirectSpaceProxy)_remoteSpace).getRemoteJSpace().getUniqueID();
        // init runs last, after both spaces have their final modes, so the first snapshot lands in
        // a fully set-up local space.
        init();        
    }
    
	/**
	 * Gives each kind of proxy operation a single View-specific listener from the view.action
	 * package.
	 */
	protected void initializeActionManager(ProxyActionManager actionManager)
	{
		actionManager.setCleanActionListeners(new ProxyActionListener[] {new ViewSpaceCleanActionListener()});
		actionManager.setClearActionListeners(new ProxyActionListener[] {new ViewSpaceClearActionListener()});
		actionManager.setCountActionListeners(new ProxyActionListener[] {new ViewSpaceCountActionListener()});
		actionManager.setNotifyActionListeners(new ProxyActionListener[] {new ViewSpaceNotifyActionListener()});
		actionManager.setPingActionListeners(new ProxyActionListener[] {new ViewSpacePingActionListener()});
		actionManager.setReadActionListeners(new ProxyActionListener[] {new ViewSpaceReadActionListener()});
		actionManager.setReadIfExistsActionListeners(new ProxyActionListener[] {new ViewSpaceReadIfExistsActionListener()});
		actionManager.setReadMultipleActionListeners(new ProxyActionListener[] {new ViewSpaceReadMultipleActionListener()});
		actionManager.setReplaceActionListeners(new ProxyActionListener[] {new ViewSpaceReplaceActionListener()});
		actionManager.setSnapshotActionListener(new ProxyActionListener[] {new ViewSpaceSnapshotActionListener()});
		actionManager.setTakeActionListener(new ProxyActionListener[] {new ViewSpaceTakeActionListener()});
		actionManager.setTakeIfExistsActionListener(new ProxyActionListener[] {new ViewSpaceTakeIfExistsActionListener()});
		actionManager.setTakeMultipleActionListeners(new ProxyActionListener[] {new ViewSpaceTakeMultipleActionListener()});
		actionManager.setTwoEntryUpdateActionListeners(new ProxyActionListener[] {new ViewSpaceTwoEntryUpdateActionListener()});
		actionManager.setUpdateActionListeners(new ProxyActionListener[] {new ViewSpaceUpdateActionListener()});
		actionManager.setUpdateMultipleActionListeners(new ProxyActionListener[] {new ViewSpaceUpdateMultipleActionListener()});
		actionManager.setWriteActionListeners(new ProxyActionListener[] {new ViewSpaceWriteActionListener()});
		actionManager.setWriteMultipleActionListenres(new ProxyActionListener[] {new ViewSpaceWriteMultipleActionListener()});
	}
	
	/**
	 * Reports the id of the remote space currently in use; it is refreshed after each successful
	 * reconnect.
	 */
	public String getCacheId(){
		return _cacheID;
	}
	
	/**
     * Init by inserting snapshot of data matching the template
     */   
    private final void init() 
    	throws RemoteException, TransactionException, UnusableEntryException
    {
    	// A closed view registers nothing and copies nothing.
    	if ( isClosed() )
    	    return;
    	// increment Version ID of the LRM
        final long version = _viewListenerVersion.incrementAndGet();
        // listener for lease renewal failures of this version
        final LeaseListener listener = new LeaseRenewListener(this, version);
        
        // One listener object, carrying this round's version, serves every view's renewal manager.
        // For each view the notification comes first, so an entry changed during the bulk read
        // still arrives as an event. The read limit of Integer.MAX_VALUE fetches every current
        // match, and cache's update-or-write call writes over a copy that arrives twice.
        for (int i = 0; i < _views.length; i++)
        {
        	// set notify delegator to local space from remote
            _notifyDelegators[i] = new NotifyDelegator(
                    _remoteSpace, _views[i], null, this, DEFAULT_COMMAND_TEMPLATE_LEASE, null, 
            		true, 7 /* notify modifiers */);
           
            // The registration's lease is renewed up to Long.MAX_VALUE, so it lives until
            // closeNotifies clears its manager.
            Lease  notificationLease = _notifyDelegators[i].getEventRegistration().getLease();
            
            // set up automatic lease renewal
        	_leaseRenewalManagers[i] = new LeaseRenewalManager();
        	// set listener
        	_leaseRenewalManagers[i].renewUntil(
            		notificationLease, Long.MAX_VALUE, 
            		DEFAULT_COMMAND_TEMPLATE_LEASE, listener);
            
            // the template that got the initial snapshot
            Entry snapshot = _remoteSpace.snapshot(_views[i]);
            
            // insert all existing objects currently in space that match
            Object[] entries = _remoteSpace.readMultiple( snapshot, null, Integer.MAX_VALUE, 8192 /* read modifiers */);
            
            // export objects from remote to local 
            for( Object entry : entries )
            	cache(entry);
        }
    }

    /**
    * callback by the remote space upon event
    */
    public void notify(RemoteEvent remoteEvent) 
    {
       // The cast sits outside the try, so any other RemoteEvent type throws ClassCastException to
       // the caller instead of being logged.
       EntryArrivedRemoteEvent event = (EntryArrivedRemoteEvent) remoteEvent;
       try
       {
           ExternalEntry entry = event.getExternalEntry();
           // The notify type picks the action; the comments below name the event kinds.
           int actionType = event.getNotifyType();
           switch(actionType)
           {
           // write and update: refresh the local copy
           case 1:
           case 2:
               cache(entry);
               break;
           // take and lease expiration: remove the local copy
           case 4:
           case 8:
               // A zero timeout with no transaction means the take does not wait for the local
               // copy.
               _localSpace.take(entry, null, 0L);
               break;
           // Any other notify type leaves the local space unchanged.
           default:
               break;
           }
        }
        catch (Exception ex)
        {
			// Failures are only logged at FINE, so a lost event leaves that local copy stale until
			// a later event or a reinit.
			if (_logger.isLoggable(Level.FINE)){
				_logger.log(Level.FINE, "takeLocals: ", ex);
			}
        }
    }//notify

    /**
    * Delete the object from local space
    * @param extEntry entry object to be removed from local cache 
    */
    public void takeLocal(ExternalEntry extEntry)
    {
    	
        // Does the same removal as the take branch of notify; errors are logged at FINE and never
        // reach the caller.
        try
        {
        	 _localSpace.take(extEntry, null, 0L);
        }
        catch (Exception ex)
        {
			if (_logger.isLoggable(Level.FINE)){
				_logger.log(Level.FINE, "takeLocals: ", ex);
			}
        }

    }

    /**
     * get the uid, versionID and time to live from entry.
     * @param entry Entry
     * @return EntryInfo object with uid, versionID and time to live
     */
    public EntryInfo getEntryInfo(Object entry)
    {
        // An ExternalEntry carries its uid, version and time to live as fields. Any other object
        // has its type info looked up by class name through the remote proxy's util.
        EntryInfo eInfo=null;
        if (entry instanceof ExternalEntry)
        {
            ExternalEntry extEntry = (ExternalEntry) entry;
            eInfo = new EntryInfo(extEntry.m_UID, extEntry.m_VersionID, extEntry.m_TimeToLive);
        }
        else
        {
            // This branch requires _remoteSpace to be an AbstractDirectSpaceProxy and the object
            // to be an Entry; otherwise a ClassCastException is thrown. A null entry fails here on
            // getClass.
            TypeTableEntry tte = ((AbstractDirectSpaceProxy) _remoteSpace)._proxyUtil.isTypeInfo(entry.getClass().getName());
            eInfo = ((AbstractDirectSpaceProxy) _remoteSpace)._proxyUtil.getEntryInfo((Entry) entry, tte);
        }
        return eInfo;
    }

    /**
    * Adds a new object to the local cache(no uids generations..).
    * @param entry - the entry to add to the local cache space
    */
    public void cache(Object entry)
    {
        // getEntryInfo runs outside the try, so its exceptions reach the caller; only failures of
        // the local update are swallowed.
        EntryInfo eInfo = getEntryInfo(entry);
        try
        {          
            // no wait, update or write modifier
            _localSpace.update(entry, null,
                               eInfo.m_TimeToLive, 0L, 4096);
        }
        catch (Exception ex)
        {
			// A clash with a concurrent notify applying the same entry is logged at FINE and
			// ignored.
			if (_logger.isLoggable(Level.FINE)){
				_logger.log(Level.FINE,
                               "cache(): Ignore because of notify concurrency", ex);
			}
        }
    }

    /** iterate over the entries and return UIDs for them */
    public String [] stripUIDsFromEntries(Entry[] entries)
    {
        // Returns the uids in input order; an empty array gives an empty result.
        String[] uids = new String[entries.length];
        for (int i=0; i < entries.length; i++) 
            uids[i] = getEntryInfo(entries[i]).m_UID;
        return uids;
    }
    
    /**
     * Synchronized, so renewal failures from several views reconnect one at a time. Example: round
     * 1 listeners carry version 1; the first failure re-runs init, which raises the counter to 2.
     * A second queued failure with version 1 then sees 2 > 1 and returns.
     */
    public synchronized void notify(LeaseRenewalEvent event, long version)
    {
    	// event of an older listener version, ignore
        if ( _viewListenerVersion.get() > version )
        {
        	// A listener from an older round means a newer init has already rebuilt the view.
        	return;
        }
        // caught own remotspace connection failure
       if (_logger.isLoggable(Level.FINE))
           _logger.fine("LRM: Failed to renew lease.");
        // Every recovery step runs inside this try: any failure, including the CacheException for
        // giving up, is logged at FINE and not rethrown.
        try
        {
        	if (_logger.isLoggable(Level.FINE)){
	        	// This cast runs only when FINE logging is on; "left" is now minus expiration, so
	        	// a positive value means the lease has already expired.
	        	LeaseProxy lp = ( LeaseProxy )event.getLease();
	        	_logger.fine("LeaseRenewalEvent: "
	                           + "\n class name: " + lp.getClassname()
	                           + "\n uid: " + lp.getUID()
	                           + "\n expiration: " + lp.getExpiration()
	                           + "\n left " + (SystemTime.timeMillis() - lp.getExpiration())
	                           + "\n event cause: " + event.getException()
	                           + '\n');
        	}
            // Stops the old round's renewals and registrations before reconnecting, so their
            // events cannot mix with the rebuilt state.
            closeNotifies();
            // add retry  
            int tryCount = 0;
            // The first attempt pings the existing proxy; after a RemoteException the loop
            // switches to a fresh lookup by URL.
            boolean isPinged = false;
            boolean connected = false;
            // Example with 3 retries: a ping that succeeds ends the loop at once. A failed ping
            // resets the count, then up to three lookups run, each FinderException followed by a
            // sleep.
            while(!connected && tryCount++ < _maxConnectionRetry) {  
	            try {
	                if (!isPinged) {
	                    _remoteSpace.ping();
	                } else {
	                    // The new proxy keeps the old proxy's locking mode and gets the same lease
	                    // mode the constructor set.
	                    boolean isVersioned = _remoteSpace.isOptimisticLockingEnabled();
	                    _remoteSpace = (ISpaceProxy) SpaceFinder.find(_remoteSpaceURL);
	                    _remoteSpace.setOptimisticLocking( isVersioned );
	                    _remoteSpace.setNOWriteLeaseMode(false);
	                    // The id is refreshed because the lookup may return a different remote
	                    // instance.
	                    _cacheID = ( (IDirectSpaceProxy)_remoteSpace).getRemoteJSpace().getUniqueID();
	                }
	                connected = true;
	            }
	            catch(FinderException fe){
					if (_logger.isLoggable(Level.FINE)){
						_logger.log(Level.FINE,"SpaceFinder Retry: " + tryCount, fe);
					}
	            	// An interrupt during this sleep throws InterruptedException, which the outer
	            	// catch logs, ending recovery.
	            	Thread.sleep(_delayRetryTime);
	            }
	            catch (RemoteException ex) {
	                // Any RemoteException, whether from the ping or from a lookup, resets the
	                // count and starts a new full round of lookups.
	                tryCount = 0;
	                isPinged = true;
					if (_logger.isLoggable(Level.FINE)){
						_logger.log(Level.FINE,"Ping failed to : " + _remoteSpaceURL, ex);
					}
	            }
            }
            
            // Reached only after every counted lookup failed with FinderException.
            if (!connected){
            	throw new CacheException("_remoteSpace [" + _remoteSpaceURL
                        + "] is not accessible. Giving up after trying " 
                        + _maxConnectionRetry 
                        + " times.");                
            }
            
       	 	// The local copies are emptied before repopulating, so entries removed while
       	 	// disconnected do not linger.
       	 	_localSpace.clean();
       	 	// init raises the listener version, so any queued failures from the closed round are
       	 	// ignored.
       	 	init();
       	 	if (_logger.isLoggable(Level.FINE)){
					 _logger.fine("Reinitialized successfully.");
			}
        }
        catch (Exception e) 
        {
			if (_logger.isLoggable(Level.FINE)){
				_logger.log(Level.FINE,"Failed to initialize space", e);
			}
        }
    }


    /**
     * Transactions from this manager run against the local space.
     */
    public TransactionManager getTransactionManager() {
		return _txnManager;
	}

	
	/**
	 * The text combines the local space name with the current remote id, so it changes after a
	 * reconnect to a different instance.
	 */
	public String toString() {
		return _localSpace.getName() + "-ID" + _cacheID; 
	}


	/**
	 * Ignored, the write lease modes are fixed when the view is created.
	 */
	public void setNOWriteLeaseMode(boolean noWriteLease) {		
	}


	/**
	 * Update modifiers are read from and written to the local space only.
	 */
	public int getUpdateModifiers() {
		return _localSpace.getUpdateModifiers();
	}

    public int setUpdateModifiers(int newModifiers){
      return _localSpace.setUpdateModifiers(newModifiers);
    }


	/**
	 * Notifications are closed before the local space stops, so no event arrives at a stopped
	 * space; a stop failure is only logged.
	 */
	protected void doClose() {
        // close the notifications
		closeNotifies();
		
		// stop the local space
		try {
			 ((IRemoteJSpaceAdmin) ((ISpaceProxy)getLocalSpace()).getPrivilegedAdmin()).stop();
		} catch(Exception ex){
			if (_logger.isLoggable(Level.FINE)){
				_logger.log(Level.FINE, "Close of local cache failed, ignoring", ex);
			}
		}
	}


	/**
	 * Shared by doClose and reconnect. All renewal managers are cleared first, then all delegators
	 * are closed, so no lease is renewed for a closed registration.
	 */
	private void closeNotifies() {
		// close the renewal manager
		if (_leaseRenewalManagers != null)
		{
			// A failure on one manager is logged and the loop goes on to the rest.
			for (LeaseRenewalManager leaseRenewalManager : _leaseRenewalManagers)
			{
				try {
					leaseRenewalManager.clear();
				} catch(Exception ex)
				{
			       if (_logger.isLoggable(Level.FINE) )
					   _logger.log(Level.FINE, "Failed to clear lease renewal manager [" + leaseRenewalManager + "], ignoring", ex );
				}
			}
		}
		
		// ask listener to shutdown
		if (_notifyDelegators != null) {
			// As above, a delegator that fails to close does not stop the others from closing.
			for (NotifyDelegator notifyDelegator : _notifyDelegators) {
				try {
					notifyDelegator.close();
				} catch (Exception ex) {
					if (_logger.isLoggable(Level.FINE)){
						_logger.log(Level.FINE, "Failed to close notify delegator [" + notifyDelegator + "], ignoring", ex);
					}
				}				
			}
		}
	}
}
