/*
 * Keeps the protocol adaptors of one sync replication controller, keyed by class name, and creates
 * each one by reflection on its first request. getAdaptor sets an adaptor up as a consumer or a
 * dispatcher according to the requested type. After a dispatcher set-up it rebuilds the cached
 * dispatcher array that getDispatchers returns. Shared state is guarded by the registry monitor,
 * and after closeAll every lookup throws a closed exception.
 */
package com.torvelio.support;

import com.torvelio.core.cluster.sync_replication.IEventDispatcher;
import com.torvelio.core.cluster.sync_replication.IProtocolAdaptor;
import com.torvelio.core.cluster.sync_replication.ProtocolAdaptorException;
import com.torvelio.core.cluster.sync_replication.SyncReplicationClosedException;
import com.torvelio.core.cluster.sync_replication.SyncReplicationException;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProtocolAdaptorRegistry {

	 private SyncReplicationController controller;
	 
	 private HashMap adaptors;
	 
	 private String name;
	 
	 private boolean closed;
	 private IEventDispatcher[] dispatchers;	 
	 
	 private static final Logger logger = Logger.getLogger("com.mileren.core.cluster.sync_replication");
	 
	 public ProtocolAdaptorRegistry( SyncReplicationController controller )
	 {
	     this.name = controller.getName();
		 this.controller = controller;		 
		 this.adaptors = new HashMap();			 
	 }
	 	 	 
	 /**
	  * Return the IProtocolAdaptor registered under the given class name,
	  * creating and initializing it for the given type if needed.
	  */		 
	 public IProtocolAdaptor getAdaptor( String adName, int type )
	                                    throws ProtocolAdaptorException, SyncReplicationException 
     {
		IProtocolAdaptor adaptor = findAdaptor(adName);
		
		// The unlocked fast path returns only when the adaptor is already registered and already
		// reports the requested type; everything else goes through the locked section.
		if( adaptor != null && adaptor.isPAdaptorType(type) ) 
		    return adaptor;
		
		synchronized( this ) 
		{
			// The lookup is repeated under the lock, so two threads asking for the same new name
			// cannot both create and register it.
			adaptor = findAdaptor(adName);
			try{
				if( adaptor == null ) {
					// The class must have a no-argument constructor; any failure here is wrapped
					// in a ProtocolAdaptorException below.
					Object obj = ClassLoaderUtil.loadClass(adName).newInstance();
					if( !(obj instanceof IProtocolAdaptor) ) {
						throw new RemoteException("Failed to instance: "+adName+". Not instance of IProtocolAdaptor.");
					}					
					adaptor = (IProtocolAdaptor)obj;
					adaptor.init( controller.clusterPolicy );
					// The adaptor is registered only after init succeeds, so a failed init leaves
					// no entry behind.
					adaptors.put( adName, adaptor );
				}
				// Type 1 initializes the adaptor as a consumer bound to the controller, and type 2
				// as a dispatcher; any other type only creates and registers it.
				if( type == 1 ) {
					adaptor.initConsumer( controller );
				} else if( type == 2 ) {
					adaptor.initDispatcher();
					//set REPLICATION SESSION ID
					adaptor.getEventDispatcher().setReplicationSessionID(controller.getCreationTime());					
					// The array is rebuilt so that getDispatchers includes the dispatcher just
					// initialized.
					refreshDispatchers();
				}				
			} catch(Exception e ) {
				// A ProtocolAdaptorException passes through unchanged; anything else, including
				// the RemoteException thrown above, is wrapped with the adaptor name.
				if( e instanceof ProtocolAdaptorException) throw (ProtocolAdaptorException)e;
				throw new ProtocolAdaptorException("Failed to initialize "+adName+" adaptor: "+
						  e.getMessage(), e);
			}
		}
		return adaptor;
     }


	 public synchronized IProtocolAdaptor findAdaptor( String adName )
	                                                      throws SyncReplicationException {
	     if( isClosed() ) throw new SyncReplicationException(name+"-ProtocolRegistry already closed.");	     
		return(IProtocolAdaptor)adaptors.get( adName );
	 }
	 
	 private synchronized void refreshDispatchers() {
		 // Collects the dispatchers of every adaptor of type 2 and replaces the array as a whole,
		 // so an array already handed out is never modified.
		 List dispLst = new ArrayList();
		 for( Iterator itr = adaptors.values().iterator(); itr.hasNext(); )
		 {
			 IProtocolAdaptor adaptor = (IProtocolAdaptor)itr.next();
			 if( adaptor.isPAdaptorType( 2 ) )
				 dispLst.add(adaptor.getEventDispatcher());
		 }
		 dispatchers = new IEventDispatcher[dispLst.size()];		 
		 dispatchers = (IEventDispatcher[])dispLst.toArray(dispatchers);
	 }
	 
	 public synchronized IEventDispatcher[] getDispatchers() throws SyncReplicationClosedException {
      if( isClosed() ) throw new SyncReplicationClosedException(name+"-ProtocolRegistry already closed.");	     	     
	     // Null until the first dispatcher set-up.
	     return dispatchers;
	 }
	 
	 /**
	  * Close all IProtocolAdaptors.
	  */
	 public synchronized void closeAll() {
		 // Repeated calls return at once.
		 if( closed ) return;
         for( Iterator itr = adaptors.keySet().iterator(); itr.hasNext(); )
         {
        	 String adName = (String)itr.next();
        	 IProtocolAdaptor ia = (IProtocolAdaptor)adaptors.get(adName);
        	 // A failed close is logged at FINE and the adaptor is still removed, so one failure
        	 // does not stop the rest from closing.
        	 try {
        		 ia.close();         		 
        	 } catch ( Exception e ){
         		 if (logger.isLoggable(Level.FINE))
         			 logger.log(Level.FINE,name+"-ProtocolRegistry: Failed to close "+adName,e);        		
        	 }
        	 itr.remove();
             if (logger.isLoggable(Level.FINE))
     			logger.fine(name+"-ProtocolRegistry: "+adName+" closed successfully.");         		 
         }
         // The flag is set only after every adaptor has been closed and removed.
         closed = true;
	 }
	 /**
	  * Return <code>true</code> if registry closed. 
	  */
	 public synchronized boolean isClosed() {
		return closed;
	 }
}
